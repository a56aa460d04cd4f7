/* Stand-in for the maker's thread helpers (not on any registry): runs work on the main Looper. */
package global.sud.gi.base;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static Handler uiHandler;

    private ThreadUtils() {}

    public static boolean checkUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static synchronized Handler getUIHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static void postUITask(Runnable task) {
        getUIHandler().post(task);
    }

    public static void postDelayedUITask(Runnable task, long delayMillis) {
        getUIHandler().postDelayed(task, delayMillis);
    }
}
