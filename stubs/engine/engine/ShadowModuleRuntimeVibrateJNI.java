/*
 * Engine stand-in for global.runtime.ModuleRuntimeVibrateJNI (vibration; static only).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The vibrate completion is only recorded, with its result and callback id.
 */
@Implements(className = "global.runtime.ModuleRuntimeVibrateJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeVibrateJNI {

    @Implementation
    protected static void nativeVibrateCallComplete(long ptr, boolean result, long callbackId) {
        EngineRecord.record("nativeVibrateCallComplete", ptr, result, callbackId);
    }
}
