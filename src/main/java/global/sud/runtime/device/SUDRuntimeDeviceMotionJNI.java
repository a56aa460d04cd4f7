/*
 * Declares the native bridge for device orientation. Native code is told when the Java object is
 * created or destroyed, receives yaw, pitch and roll readings, and gets the result of each start
 * and stop request, while subclasses supply the control methods.
 */
package global.sud.runtime.device;

abstract class SUDRuntimeDeviceMotionJNI {
    static {
        // Runs once when the class is initialized, so native registration happens before any
        // instance exists or any native method is called.
        NativeInit();
    }

    public SUDRuntimeDeviceMotionJNI() {
    }

    private static native void NativeInit();

    public native void nativeCreate(long runtime_device_ptr);

    public native void nativeDestroy(long runtime_device_ptr);

    public native void nativeDeviceMotionChange(long runtime_device_ptr, float yaw, float pitch, float roll);

    public native void nativeStartDeviceMotionCallComplete(long runtime_device_ptr, boolean success);

    public native void nativeStopDeviceMotionCallComplete(long runtime_device_ptr, boolean success);

    public abstract void deviceMotionChangeEnable(boolean enabled);

    public abstract void startDeviceMotion(int rate);

    public abstract void stopDeviceMotion();
}
