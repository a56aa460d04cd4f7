/*
 * Engine stand-in for global.runtime.ModuleRuntimeScreenJNI (the screen module: brightness,
 * keep-on, screenshots).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call is only recorded with its arguments, so a brightness or keep-on result is stored with
 * its requestId and success flag. A screenshot path is recorded as given.
 */
@Implements(className = "global.runtime.ModuleRuntimeScreenJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeScreenJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeScreenJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeScreenJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnUserCaptureScreen(long ptr, String path) {
        EngineRecord.record("nativeOnUserCaptureScreen", ptr, path);
    }

    @Implementation
    protected void nativeOnScreenBrightness(long ptr, int requestId, boolean success) {
        EngineRecord.record("nativeOnScreenBrightness", ptr, requestId, success);
    }

    @Implementation
    protected void nativeOnKeepScreenOn(long ptr, int requestId, boolean success) {
        EngineRecord.record("nativeOnKeepScreenOn", ptr, requestId, success);
    }
}
