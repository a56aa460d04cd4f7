/*
 * Engine stand-in for global.runtime.ModuleRuntimeCompassJNI (the compass module). nativeCreate
 * also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Every call is only recorded in EngineRecord. nativeCreate also records the shadowed instance
 * that Robolectric puts in real, and a compass change keeps its direction and accuracy.
 */
@Implements(className = "global.runtime.ModuleRuntimeCompassJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeCompassJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeCompassJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeCompassJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeStartCompassCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStartCompassCallComplete", ptr, success);
    }

    @Implementation
    protected void nativeCompassChange(long ptr, float direction, String accuracy) {
        EngineRecord.record("nativeCompassChange", ptr, direction, accuracy);
    }

    @Implementation
    protected void nativeStopCompassCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStopCompassCallComplete", ptr, success);
    }
}
