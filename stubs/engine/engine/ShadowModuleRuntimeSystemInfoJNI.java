/*
 * Engine stand-in for global.runtime.ModuleRuntimeSystemInfoJNI (the legacy system info module).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation and destruction are only recorded in EngineRecord.
 */
@Implements(className = "global.runtime.ModuleRuntimeSystemInfoJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeSystemInfoJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeSystemInfoJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeSystemInfoJNI.nativeDestroy", ptr);
    }
}
