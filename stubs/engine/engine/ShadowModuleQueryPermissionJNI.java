/*
 * Engine stand-in for global.runtime.ModuleQueryPermissionJNI (the authorize module). nativeCreate
 * also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleQueryPermissionJNI", isInAndroidSdk = false)
public class ShadowModuleQueryPermissionJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleQueryPermissionJNI.nativeCreate", ptr, real);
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
