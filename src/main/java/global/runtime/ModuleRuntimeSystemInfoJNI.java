/*
 * Abstract bridge whose subclass returns system information as a string for an int argument. The
 * create and destroy methods tie it to a native pointer.
 */
package global.runtime;

abstract class ModuleRuntimeSystemInfoJNI
{

    public abstract String _getSystemInfo(int pixelRatio);

    static
    {
        NativeInit();
    }

    public ModuleRuntimeSystemInfoJNI()
    {
    }

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public static native void NativeInit();

}
