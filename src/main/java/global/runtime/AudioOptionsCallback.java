/*
 * Receives the answer to an audio-options query and forwards the validity flag and extra string to
 * the owner's native side, but only when notifyNative is true.
 */
package global.runtime;

import audio.AudioOptionsListener;

public final class AudioOptionsCallback implements AudioOptionsListener {
    public final AudioSessionImpl owner;
    public final boolean notifyNative;


    public AudioOptionsCallback(AudioSessionImpl owner, boolean notifyNative) {
        this.owner = owner;
        this.notifyNative = notifyNative;
    }

    @Override
    public final void complete(boolean valid, String extra) {
        // AudioSessionStateListener builds this with notifyNative false, so those answers are
        // dropped here.
        if (notifyNative) {
            owner.nativeComplete(owner.gameSystem.getJNIPtr(), valid, extra);
        }
    }
}
