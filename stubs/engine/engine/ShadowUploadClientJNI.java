/*
 * Engine stand-in for global.runtime.UploadClientJNI: records the upload callbacks.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * All four upload callbacks are static, and each is only recorded in EngineRecord with its id and
 * other arguments.
 */
@Implements(className = "global.runtime.UploadClientJNI", isInAndroidSdk = false)
public class ShadowUploadClientJNI {

    @Implementation
    protected static void nativeOnUploadHeaders(long ptr, String id, String[] headers) {
        EngineRecord.record("nativeOnUploadHeaders", ptr, id, headers);
    }

    @Implementation
    protected static void nativeOnUploadProgress(long ptr, String id, long sent, long total) {
        EngineRecord.record("nativeOnUploadProgress", ptr, id, sent, total);
    }

    @Implementation
    protected static void nativeOnUploadFailure(long ptr, String id, int code, String message) {
        EngineRecord.record("nativeOnUploadFailure", ptr, id, code, message);
    }

    @Implementation
    protected static void nativeOnUploadSuccess(long ptr, String id, String body, int code, String[] headers) {
        EngineRecord.record("nativeOnUploadSuccess", ptr, id, body, code, headers);
    }
}
