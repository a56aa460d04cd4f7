/* Stand-in for the maker's log helpers (not on any registry): writes to android.util.Log. */
package global.sud.gi.asr.base;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {}

    public static void appendAndLog(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void log(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }

    public static void log(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }

    public static void file(String prefix, String value, String tag) {
        Log.i(tag, prefix + value);
    }
}
