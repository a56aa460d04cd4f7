/*
 * Abstract bridge for a compass module. Subclasses implement enable, start and stop, and the
 * native methods report direction changes and start or stop completion back to native code against
 * a native pointer. Loading the class runs NativeInit once.
 */
package global.runtime;

import androidx.annotation.NonNull;

abstract class ModuleRuntimeCompassJNI
{

    public abstract void _compassChangeEnable(boolean enabled);

    public abstract void _startCompass();

    public abstract void _stopCompass();

    static
    {
        NativeInit();
    }

    public ModuleRuntimeCompassJNI()
    {
    }

    public native void nativeCompassChange(long nativePtr, float direction, @NonNull String accuracy);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeStartCompassCallComplete(long nativePtr, boolean result);

    public native void nativeStopCompassCallComplete(long nativePtr, boolean result);

    private static native void NativeInit();

}
