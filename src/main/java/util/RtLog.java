/*
 * The runtime's Java-side log. Levels 1 (verbose) to 6 (fatal); a log listener set through
 * RuntimeImpl.setRuntimeLogListener receives each line on its handler's thread.
 */
package util;

import android.os.Handler;
import android.os.Process;

import global.runtime.CoreRuntime;

public final class RtLog {
    public static CoreRuntime.LogListener logListener;
    public static Handler logHandler;

    private RtLog() {}

    public static void log(final int level, final String tag, final String msg) {
        synchronized (RtLog.class) {
            final CoreRuntime.LogListener listener = logListener;
            if (listener == null || logHandler == null || level < 1 || level > 6) {
                return;
            }
            final int tid = Process.myTid();
            logHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLog(tid, CoreRuntime.LogLevel.values()[level - 1], tag, msg);
                }
            });
        }
    }
}
