/*
 * Abstract BroadcastReceiver bridge for network state. Subclasses query the network type and
 * register or unregister for status broadcasts. They report the type and status changes to native
 * code through callbacks keyed by a native pointer.
 */
package global.runtime;

import android.content.BroadcastReceiver;

import androidx.annotation.NonNull;

abstract class ModuleRuntimeNetworkJNI extends BroadcastReceiver
{

    public abstract void _getNetworkType();

    public abstract void _registerNetworkStatusReceiver();

    public abstract void _unregisterNetworkStatusReceiver();

    static
    {
        NativeInit();
    }

    public ModuleRuntimeNetworkJNI()
    {
    }

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public native void nativeNetworkOnGetType(long nativePtr, @NonNull String type);

    public native void nativeNetworkStatusChange(long nativePtr, @NonNull String type);

    private static native void NativeInit();
 
}
