/*
 * Native-facing base for media player handles. It holds the native object pointer and the JNI
 * methods that build, configure and free that object. At class load, NativeInit receives this
 * class's loader. Destroy events arrive in _onMediaPlayerDestroyedNative and are moved to the main
 * thread as a MediaPlayerDestroyRunnable.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

abstract class SUDRuntimeMediaPlayerHandleJNI
{

    /**
     * Assigned by the subclass constructor from nativeConstruct; it is not reset after
     * nativeDestruct.
     */
    public long nativePtr;

    public abstract void onMediaPlayerDestroyed(GameSystemJNI gameSystem, long mediaPlayerID);

    static
    {
        NativeInit(SUDRuntimeMediaPlayerHandleJNI.class.getClassLoader());
    }

    public SUDRuntimeMediaPlayerHandleJNI()
    {
    }

    public native void nativeDestruct(long nativePtr);

    public native boolean nativeSetMediaPlayerDestroyedListener(long nativePtr, boolean enable);

    public native long nativeConstruct(long systemID, long instanceID);

    public native boolean nativeSetMediaSurface(long systemID, long nativePtr, Surface surface);

    private static native void NativeInit(ClassLoader classLoader);

    private static void _onMediaPlayerDestroyedNative(GameSystemJNI gameSystem, long mediaPlayerID)
    {
        new Handler(Looper.getMainLooper()).post(new MediaPlayerDestroyRunnable(gameSystem, mediaPlayerID));
    }

}
