/*
 * Writes an error and its stack trace to the runtime's native log at level 5 and to Android's
 * error log.
 */
package global.runtime;

import android.util.Log;

public abstract class ErrorLogger {
    
    public static void logError(String tag, String description, Exception exception) {
        SUDRuntimeLogJNI.Log(5, tag, description + "\n" + Log.getStackTraceString(exception));
        Log.e(tag, description, exception);
    }
}
