/*
 * Engine stand-in for global.sud.runtime.device.gyroscope.SUDRuntimeDeviceGyroscopeJNI (the
 * gyroscope module). nativeCreate also records the module object, which is how the engine learns
 * of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * All seven calls are only recorded in EngineRecord. nativeCreate adds the shadowed instance that
 * Robolectric puts in real, and start or stop failures keep their error text.
 */
@Implements(className = "global.sud.runtime.device.gyroscope.SUDRuntimeDeviceGyroscopeJNI", isInAndroidSdk = false)
public class ShadowSUDRuntimeDeviceGyroscopeJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("SUDRuntimeDeviceGyroscopeJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("SUDRuntimeDeviceGyroscopeJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeStartGyroscopeSuccess(long ptr) {
        EngineRecord.record("nativeStartGyroscopeSuccess", ptr);
    }

    @Implementation
    protected void nativeStartGyroscopeFail(long ptr, String error) {
        EngineRecord.record("nativeStartGyroscopeFail", ptr, error);
    }

    @Implementation
    protected void nativeStopGyroscopeSuccess(long ptr) {
        EngineRecord.record("nativeStopGyroscopeSuccess", ptr);
    }

    @Implementation
    protected void nativeStopGyroscopeFail(long ptr, String error) {
        EngineRecord.record("nativeStopGyroscopeFail", ptr, error);
    }

    @Implementation
    protected void nativeDeviceGyroscopeChange(long ptr, float x, float y, float z) {
        EngineRecord.record("nativeDeviceGyroscopeChange", ptr, x, y, z);
    }
}
