/*
 * Engine stand-in for global.runtime.DownloadClientJNI: records the download callbacks.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback only records its arguments in EngineRecord and returns, and no download state is
 * kept or passed on.
 */
@Implements(className = "global.runtime.DownloadClientJNI", isInAndroidSdk = false)
public class ShadowDownloadClientJNI {

    @Implementation
    protected static void nativeOnDownloadHeaders(long ptr, String key, String[] headers) {
        EngineRecord.record("nativeOnDownloadHeaders", ptr, key, headers);
    }

    @Implementation
    protected static void nativeOnDownloadProgress(long ptr, String key, long done, long total) {
        EngineRecord.record("nativeOnDownloadProgress", ptr, key, done, total);
    }

    @Implementation
    protected static void nativeOnDownloadFailure(long ptr, String key, int code, String message) {
        EngineRecord.record("nativeOnDownloadFailure", ptr, key, code, message);
    }

    @Implementation
    protected static void nativeOnDownloadSuccess(long ptr, String key, String path, String url, int code, String[] headers) {
        EngineRecord.record("nativeOnDownloadSuccess", ptr, key, path, url, code, headers);
    }
}
