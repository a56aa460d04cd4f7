/*
 * Declares the native interface for custom commands and scripts. Native methods take a native
 * pointer, subclasses implement the _callCustomCommand and _onRunScriptComplete handlers, and
 * NativeInit runs once when the class is first loaded.
 */
package global.runtime;

import android.os.Bundle;

abstract class CustomCommandJNI {

    public native void nativeCreate(long nativePointer);
    public native void nativeDestroy(long nativePointer);
    abstract public void _callCustomCommand(int invokeId, Object payload);
    abstract public void _callCustomCommandSync(Bundle payload, Bundle result);

    public native String NativeOnRunScript(long nativePointer, String script, Object callback);
    abstract public void _onRunScriptComplete(Object callback, boolean success, String result, Bundle scriptResult, String errorMessage);
    public native void NativeOnCallCustomCommandComplete(long nativePointer, int eventId, boolean success, Bundle result, String message);

    private static native void NativeInit();
    static {
        NativeInit();
    }
}
