/*
 * Engine stand-in for global.runtime.ModuleRuntimeSystemInfoJNI (the legacy system info module).
 * nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleRuntimeSystemInfoJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeSystemInfoJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeSystemInfoJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeSystemInfoJNI.nativeDestroy", ptr);
    }
}
