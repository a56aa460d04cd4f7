/*
 * Engine stand-in for global.runtime.SUDRuntimeLogJNI: notes when log capture is switched.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.SUDRuntimeLogJNI", isInAndroidSdk = false)
public class ShadowSUDRuntimeLogJNI {

    @Implementation
    protected static void NativeEnableLogCapture(boolean enabled) {
        EngineRecord.record("NativeEnableLogCapture", enabled);
    }
}
