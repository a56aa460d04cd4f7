/*
 * Engine stand-in for global.runtime.ModuleLocationJNI (the location module).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call, including a location result, is only recorded in EngineRecord with its arguments.
 */
@Implements(className = "global.runtime.ModuleLocationJNI", isInAndroidSdk = false)
public class ShadowModuleLocationJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleLocationJNI.nativeCreate", ptr);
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
