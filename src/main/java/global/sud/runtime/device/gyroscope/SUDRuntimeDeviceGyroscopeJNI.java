/*
 * Declares the native bridge for the gyroscope. It covers the create and destroy calls, separate
 * success and failure callbacks for start and stop with an error message on failure, and per-axis
 * readings, plus the control methods that GyroscopeImpl implements.
 */
package global.sud.runtime.device.gyroscope;

abstract class SUDRuntimeDeviceGyroscopeJNI {
    public SUDRuntimeDeviceGyroscopeJNI() {
    }

    private static native void NativeInit();

    public native void nativeCreate(long runtime_device_ptr);

    public native void nativeDestroy(long runtime_device_ptr);

    /**
     * In the shown code, callers pass the same game system pointer here as they pass to
     * nativeCreate.
     */
    public native void nativeStartGyroscopeSuccess(long context);

    public native void nativeStartGyroscopeFail(long context, String error);

    public native void nativeStopGyroscopeSuccess(long context);

    public native void nativeStopGyroscopeFail(long context, String error);

    public native void nativeDeviceGyroscopeChange(long runtime_device_ptr, float coord_x, float coord_y, float coord_z);

    public abstract void startGyroscope(int rate);

    public abstract void stopGyroscope();

    public abstract void gyroscopeChangeEnable(boolean enabled);

    static {
        // Although it comes after the members, it still runs once at class initialization, before
        // any instance exists.
        NativeInit();
    }
}
