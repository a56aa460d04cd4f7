/*
 * Abstract location bridge: a subclass fetches a position for a coordinate type with altitude and
 * accuracy options, and the result is returned to native code as a string.
 */
package global.runtime;

abstract class ModuleLocationJNI {
    public abstract void _getLocation(String coordType, boolean altitude, boolean highAccuracy, long nativePtr);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeOnGetLocation(long nativePtr, String code);

    // 原生初始化方法
    private native static void NativeInit();

    // 构造函数
    public ModuleLocationJNI() {
    }

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
