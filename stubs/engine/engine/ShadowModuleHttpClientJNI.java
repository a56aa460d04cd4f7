/*
 * Engine stand-in for global.runtime.ModuleHttpClientJNI (the game's XHR): records what each
 * request reports, with each body chunk cut to its valid bytes.
 */
package engine;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call is only recorded. For a progress call, only the first valid bytes of the buffer are
 * kept, so a 4096-byte buffer with valid 10 is stored as 10 bytes. A null buffer is recorded as
 * null.
 */
@Implements(className = "global.runtime.ModuleHttpClientJNI", isInAndroidSdk = false)
public class ShadowModuleHttpClientJNI {

    @Implementation
    protected void nativeOnRequestStart(long request) {
        EngineRecord.record("nativeOnRequestStart", request);
    }

    @Implementation
    protected void nativeOnResponseStart(long request, String url, int status, String message, String[] headers) {
        EngineRecord.record("nativeOnResponseStart", request, url, status, message, headers);
    }

    @Implementation
    protected void nativeOnResponseProgress(long request, long read, long total, byte[] data, long valid) {
        EngineRecord.record("nativeOnResponseProgress", request, read, total,
                data == null ? null : Arrays.copyOf(data, (int) valid), valid);
    }

    @Implementation
    protected void nativeOnResponseFailure(long request, int status, String message, int code) {
        EngineRecord.record("nativeOnResponseFailure", request, status, message, code);
    }

    @Implementation
    protected void nativeOnResponseContent(long request) {
        EngineRecord.record("nativeOnResponseContent", request);
    }
}
