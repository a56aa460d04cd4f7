/*
 * Prints the runtime's log lines (RuntimeImpl's log listener, set once the runtime is created)
 * to the SDK log at the line's level.
 */
package adapter;

import android.util.Log;

import RalnoZa.LogLevelMapping;

import global.runtime.CoreRuntime;

public final class RuntimeLogPrinter implements CoreRuntime.LogListener {
    @Override
    public void onLog(int tid, CoreRuntime.LogLevel level, String tag, String msg) {
        // Codes 1..6 (verbose..fatal) onto android.util.Log's priorities 2..7.
        int code = LogLevelMapping.LEVEL_CODES[level.ordinal()];
        Log.println(code == 0 ? Log.INFO : code + 1, "SUDRT " + tag, "[" + tid + "] " + msg);
    }
}
