/*
 * Engine stand-in for global.runtime.ModuleRuntimeAccelerometerJNI (the accelerometer module).
 * nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Every call is only recorded in EngineRecord. Robolectric fills the real field with the instance
 * being shadowed, and nativeCreate records that instance along with ptr.
 */
@Implements(className = "global.runtime.ModuleRuntimeAccelerometerJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeAccelerometerJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeAccelerometerJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeAccelerometerJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeStartAccelerometerCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStartAccelerometerCallComplete", ptr, success);
    }

    @Implementation
    protected void nativeAccelerometerChange(long ptr, float x, float y, float z) {
        EngineRecord.record("nativeAccelerometerChange", ptr, x, y, z);
    }

    @Implementation
    protected void nativeStopAccelerometerCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStopAccelerometerCallComplete", ptr, success);
    }
}
