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

    public static Application getApp() {
        return app;
    }
}
