/*
 * The SDK's database context, created once by the first initSDK or createRuntime.
 */
package db;

import android.content.Context;

public final class BindArgsCursorFactory {
    public static BindArgsCursorFactory instance;
    public final Context context;

    public BindArgsCursorFactory(Context context) {
        this.context = context;
    }
}
