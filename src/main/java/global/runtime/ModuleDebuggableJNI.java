/*
 * Abstract bridge for debugging features. Subclasses supply hooks for FPS text, enabling the debug
 * view and message notification. Native methods create and destroy the native object, report
 * debug-view completion, toggle the FPS callback and fetch logs. Native methods are registered
 * once at class load.
 */
package global.runtime;

abstract class ModuleDebuggableJNI {
    public abstract void _updateDebugFPS(String fps);

    public abstract void _enableDebuggable(boolean enable, long nativePtr, int viewID, int enableDebugMode);

    public abstract void _notifyMsg(long nativePtr);

    public native long nativeCreate(long nativePtr);

    public native void nativeDestroy(long systemPtr, long nativePtr);

    public native void nativeEnableDebugViewComplete(long systemPtr, int[] viewSizes);

    public native void nativeEnableFPSCallback(long systemPtr, long nativePtr, boolean enable);

    public native String[] nativeGetLogs(long systemPtr, long nativePtr);

    private native static void NativeInit();

    public ModuleDebuggableJNI() {
    }

    static {
        NativeInit();
    }
}
