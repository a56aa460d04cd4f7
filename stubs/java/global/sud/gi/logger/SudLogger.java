/* Stand-in for the maker's logger library (not on any registry): writes to android.util.Log. */
package global.sud.gi.logger;

import android.util.Log;

public final class SudLogger {
    private SudLogger() {}

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
