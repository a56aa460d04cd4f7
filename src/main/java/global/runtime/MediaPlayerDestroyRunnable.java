/*
 * Looks up a media player handle by id in the JNI object's player map and tells it the player was
 * destroyed; an id with no handle in the map is ignored.
 */
package global.runtime;

public final class MediaPlayerDestroyRunnable implements Runnable {

    public final GameSystemJNI jni;

    public final long playerId;

    public MediaPlayerDestroyRunnable(GameSystemJNI jni, long playerId) {
        this.jni = jni;
        this.playerId = playerId;
    }

    @Override
    public final void run() {
        SUDRuntimeMediaPlayerHandleJNI mediaPlayerHandle = (SUDRuntimeMediaPlayerHandleJNI) jni.mediaPlayerHandles.get(playerId);
        if (mediaPlayerHandle != null) {
            mediaPlayerHandle.onMediaPlayerDestroyed(jni, playerId);
        }
    }
}
