/*
 * Keeps the application context that initSDK was called with.
 */
package sdkcontext;

import android.content.Context;

public final class ContextBinder {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }
}
