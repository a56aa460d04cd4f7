/*
 * Abstract bridge for screen control. Subclasses read and set brightness, keep the screen on, and
 * switch screen-capture detection on or off. The brightness and keep-on results go back to native
 * code carrying an index, just as the requests do, and capture events are sent as a string.
 */
package global.runtime;

abstract class ModuleRuntimeScreenJNI
{

    public abstract float _getScreenBrightness();

    public abstract void _setScreenBrightness(int requestId, float brightness);

    public abstract void _setKeepScreenOn(int requestId, boolean keepScreenOn);

    public abstract void _enableCaptureScreen(boolean enable);

    static
    {
        NativeInit();
    }

    public ModuleRuntimeScreenJNI()
    {
    }

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeOnUserCaptureScreen(long nativePtr, String data);

    public native void nativeOnScreenBrightness(long nativePtr, int index, boolean result);

    public native void nativeOnKeepScreenOn(long nativePtr, int index, boolean result);

    private static native void NativeInit();

}
