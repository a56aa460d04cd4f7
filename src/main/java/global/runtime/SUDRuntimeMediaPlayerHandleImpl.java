/*
 * Java handle for one native media player, created by nativeConstruct from a system id and an
 * instance id. It forwards surface and destroy-listener settings to native code. When the player
 * is destroyed, it removes itself from the game system's mediaPlayerHandles, notifies the listener
 * and frees the native object.
 */
package global.runtime;

import android.view.Surface;

final class SUDRuntimeMediaPlayerHandleImpl extends SUDRuntimeMediaPlayerHandleJNI implements MediaPlayerHandle
{

    public final long instanceID, systemId;
    public DestroyedListener destroyedListener = null;

    public SUDRuntimeMediaPlayerHandleImpl(long systemId, long instanceID)
    {

        this.instanceID = instanceID;
        this.systemId = systemId;
        this.nativePtr = nativeConstruct(systemId, instanceID);
    }

    @Override
    public long getInstanceID()
    {

        return instanceID;
    }

    @Override
    public void onMediaPlayerDestroyed(GameSystemJNI gameSystem, long id)
    {
        // Removal and the listener call run before nativeDestruct, so nativePtr is still live
        // while they run. The handle must not be used after this method.
        gameSystem.mediaPlayerHandles.remove(id);
        if (destroyedListener != null)
        {
            destroyedListener.onMediaPlayerDestroyed();
        }
        nativeDestruct(this.nativePtr);
    }

    @Override
    public boolean setMediaPlayerDestroyedListener(MediaPlayerHandle.DestroyedListener destroyedListener)
    {

        this.destroyedListener = destroyedListener;

        if (destroyedListener != null)
        {
            // Native destroy notification stays enabled only while a Java listener is set.
            return nativeSetMediaPlayerDestroyedListener(this.nativePtr, true);
        }

        return nativeSetMediaPlayerDestroyedListener(this.nativePtr, false);
    }

    @Override
    public boolean setMediaSurface(Surface surface)
    {
        return nativeSetMediaSurface(this.systemId, this.nativePtr, surface);
    }

}
