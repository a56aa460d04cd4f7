/*
 * Engine stand-in for global.sud.runtime.device.SUDRuntimeDeviceMotionJNI (the device motion
 * module). nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Every call is only recorded in EngineRecord. nativeCreate adds the shadowed instance that
 * Robolectric puts in real, and a motion change keeps alpha, beta and gamma.
 */
@Implements(className = "global.sud.runtime.device.SUDRuntimeDeviceMotionJNI", isInAndroidSdk = false)
public class ShadowSUDRuntimeDeviceMotionJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("SUDRuntimeDeviceMotionJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("SUDRuntimeDeviceMotionJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeStartDeviceMotionCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStartDeviceMotionCallComplete", ptr, success);
    }

    @Implementation
    protected void nativeDeviceMotionChange(long ptr, float alpha, float beta, float gamma) {
        EngineRecord.record("nativeDeviceMotionChange", ptr, alpha, beta, gamma);
    }

    @Implementation
    protected void nativeStopDeviceMotionCallComplete(long ptr, boolean success) {
        EngineRecord.record("nativeStopDeviceMotionCallComplete", ptr, success);
    }
}
