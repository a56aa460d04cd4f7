/* Stand-in for the maker's log helpers (not on any registry): writes to android.util.Log. */
package global.sud.gi.asr.base;

import android.util.Log;

public final class TextFileLogger {
    private TextFileLogger() {}

    public static void log(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }
}
