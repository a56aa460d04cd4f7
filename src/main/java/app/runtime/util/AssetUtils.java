/*
 * Copies a file from the app's assets.
 */
package app.runtime.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetUtils {
    private AssetUtils() {}

    /** Copies the asset to outFile; false when it cannot be read or written. */
    public static boolean copyAssetToFile(Context context, String assetName, File outFile) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
