/*
 * Engine stand-in for global.runtime.ModuleQueryPermissionJNI (the authorize module).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation, destruction and each authorize result are only recorded in EngineRecord with their
 * arguments.
 */
@Implements(className = "global.runtime.ModuleQueryPermissionJNI", isInAndroidSdk = false)
public class ShadowModuleQueryPermissionJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleQueryPermissionJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleQueryPermissionJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnAuthorize(long ptr, String result) {
        EngineRecord.record("nativeOnAuthorize", ptr, result);
    }
}
