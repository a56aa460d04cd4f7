/*
 * Abstract clipboard bridge: subclasses write or read the clipboard, and the write success flag or
 * the read content is sent back to native code.
 */
package global.runtime;

import androidx.annotation.NonNull;

abstract class ModuleRuntimeClipboardJNI {
    public abstract void _setClipboardData(@NonNull String data);

    public abstract void _getClipboardData();

    public native void nativeOnSetClipboardData(long nativePtr, boolean success);

    public native void nativeOnGetClipboardData(long nativePtr, String content);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public static native void NativeInit();

    public ModuleRuntimeClipboardJNI() {
    }

    static {
        NativeInit();
    }
}
