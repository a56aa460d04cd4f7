/*
 * Abstract accelerometer bridge. Subclasses start sampling with an interval and delay, stop it, or
 * toggle change reporting. Start and stop completions report success flags, and readings go to
 * native code as x, y and z.
 */
package global.runtime;

abstract class ModuleRuntimeAccelerometerJNI {
    public abstract void _startAccelerometer(int interval, int sensorType);

    public abstract void _stopAccelerometer();

    public abstract void _accelerometerChangeEnable(boolean enable);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeStartAccelerometerCallComplete(long nativePtr, boolean success);

    public native void nativeAccelerometerChange(long nativePtr, float x, float y, float z);

    public native void nativeStopAccelerometerCallComplete(long nativePtr, boolean success);

    // 原生初始化方法
    private native static void NativeInit();

    // 构造函数
    public ModuleRuntimeAccelerometerJNI() {
    }

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
