/* Stand-in for the maker's file logger library (not on any registry): writes to android.util.Log. */
package global.sud.logger;

import android.util.Log;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {}

    public static void file(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void file(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static String getErrorInfo(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
