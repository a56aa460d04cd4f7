/* Stand-in for the maker's stopwatch (not on any registry): measures elapsed wall time. */
package global.sud.base.utils;

import android.os.SystemClock;

public final class SudStopwatch {
    private long startedAt = -1;
    private long elapsed;

    public synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
        elapsed = 0;
    }

    public synchronized void stop() {
        if (startedAt >= 0) {
            elapsed = SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    public synchronized long getElapsedTimeInMillis() {
        return startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : elapsed;
    }
}
