/*
 * The SDK's database context, created once by the first initSDK or createRuntime.
 */
package db;

import android.content.Context;

public final class DatabaseContext {
    public static DatabaseContext instance;
    public final Context context;

    public DatabaseContext(Context context) {
        this.context = context;
    }
}
