/*
 * Abstract bridge for device orientation. Subclasses read the current orientation and switch a
 * receiver on or off. Orientation changes are pushed to native code through
 * nativeOnDeviceOrientationChange.
 */
package global.runtime;

abstract class ModuleRuntimeOrientationJNI
{

    public abstract int _getDeviceOrientation();

    public abstract void _setDeviceOrientationReceiver(boolean receive);

    static
    {
        NativeInit();
    }

    public ModuleRuntimeOrientationJNI()
    {
    }

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeOnDeviceOrientationChange(long nativePtr, int orientation);

    public static native void NativeInit();

}
