/* Stand-in for the maker's log helpers (not on any registry): writes to android.util.Log. */
package global.sud.gi.asr.base;

import android.util.Log;

public final class BuilderFileLogger {
    private BuilderFileLogger() {}

    public static void log(StringBuilder sb, String value, String tag) {
        Log.i(tag, sb.append(value).toString());
    }
}
