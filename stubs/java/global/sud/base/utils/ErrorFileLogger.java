/* Stand-in for the maker's error logger (not on any registry): writes to android.util.Log. */
package global.sud.base.utils;

import android.util.Log;

public final class ErrorFileLogger {
    private ErrorFileLogger() {}

    public static void log(Throwable error, StringBuilder sb, String tag) {
        Log.e(tag, sb.toString(), error);
    }
}
