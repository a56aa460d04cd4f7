/*
 * Engine stand-in for global.runtime.ModuleLocationJNI (the location module). nativeCreate also
 * records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleLocationJNI", isInAndroidSdk = false)
public class ShadowModuleLocationJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleLocationJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleLocationJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnGetLocation(long ptr, String location) {
        EngineRecord.record("nativeOnGetLocation", ptr, location);
    }
}
