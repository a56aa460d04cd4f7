/*
 * Engine stand-in for global.runtime.ModuleRuntimeOrientationJNI (the device orientation module).
 * nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleRuntimeOrientationJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeOrientationJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeOrientationJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeOrientationJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnDeviceOrientationChange(long ptr, int orientation) {
        EngineRecord.record("nativeOnDeviceOrientationChange", ptr, orientation);
    }
}
