/*
 * Abstract permission bridge: a subclass handles an authorize request given its type and options,
 * and the result code is sent back to native code.
 */
package global.runtime;

abstract class ModuleQueryPermissionJNI {
    abstract public void _onJniAuthorize(String permission, String callbackId);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeOnAuthorize(long nativePtr, String code);

    // 原生初始化方法
    private native static void NativeInit();

    // 构造函数
    public ModuleQueryPermissionJNI() {
    }

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
