/*
 * Ties the audio session to game-state transitions. Before a move from state 0 to 1, it sets up
 * audio, either through the audio options listener or directly, and creates the native side.
 * Reaching state 0, or a failed move from 0 to 1, abandons focus if it was requested and destroys
 * the native side. The owner's focusHeld flag is shared across these steps.
 */
package global.runtime;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

public final class AudioSessionStateListener implements GameStateSource.StateListener {
    public final GameSystemJNI gameSystem;
    public final AudioSessionImpl owner;

    public AudioSessionStateListener(AudioSessionImpl owner, GameSystemJNI gameSystem) {
        this.owner = owner;
        this.gameSystem = gameSystem;
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            AudioSessionImpl owner = this.owner;
            // Audio setup is skipped if focus was already requested, but nativeCreate still runs.
            if (!owner.focusHeld) {
                if (owner.queryListener != null) {
                    Bundle options = new Bundle();
                    options.putBoolean("_rt_audio_mix_with_other", true);
                    options.putBoolean("_rt_audio_speaker_on", true);
                    // The options request mixing and speaker output. The callback is built with
                    // notifyNative false, and focusHeld stays false on this branch.
                    owner.queryListener.onQueryAudioOptions(new AudioOptionsCallback(owner, false),
                            options);
                } else {
                    // no audio options listener: force speaker and register audio focus
                    owner.audioManager.setSpeakerphoneOn(true);
                    owner.audioManager.setMode(AudioManager.MODE_NORMAL);
                    boolean registered = owner.requestFocus(true);
                    // The flag is set even when registration failed, so later teardown still calls
                    // abandonFocus.
                    owner.focusHeld = true;
                    if (!registered) {
                        SUDRuntimeLogJNI.Log(5, "rt_audio_session_java", "register fail");
                        Log.e("rt_audio_session_java", "register fail");
                    }
                }
            }
            owner.nativeCreate(gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        // Any transition that ends in state 0 tears down, whatever the starting state.
        if (to == 0) {
            AudioSessionImpl owner = this.owner;
            if (owner.focusHeld) {
                AudioSessionImpl.abandonFocus(owner);
            }
            owner.nativeDestroy(gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable cause) {
        // A failed move from 0 to 1 undoes what preStateChange set up.
        if (from == 0 && to == 1) {
            AudioSessionImpl owner = this.owner;
            if (owner.focusHeld) {
                AudioSessionImpl.abandonFocus(owner);
            }
            owner.nativeDestroy(gameSystem.getJNIPtr());
        }
    }

}
