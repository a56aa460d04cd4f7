/* Stand-in for the maker's base utilities (not on any registry): keeps the Application. */
package global.sud.base.utils;

import android.app.Application;
import android.content.Context;

public final class Utils {
    private static Application app;

    private Utils() {}

    public static void initContext(Context context) {
        if (context != null) {
            app = (Application) context.getApplicationContext();
        }
    }

    /** Falls back to the process's Application (as the maker's library does) before initContext. */
    public static Application getApp() {
        if (app != null) {
            return app;
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
