/*
 * Bridges a game's audio session between Android's AudioManager and the native runtime reached
 * through gameSystem.getJNIPtr(). Volume and mute go straight to native, and start options are
 * checked and flattened into a key/value string array first. Speaker and mixing requests from
 * native are either handed to a registered AudioOptionsListener or applied here. A mixing change
 * becomes an audio focus request, and its outcome is reported through nativeComplete.
 */
package global.runtime;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public final class AudioSessionImpl extends GameAudioSessionJNI implements AudioSessionApi {
    public final GameSystemJNI gameSystem;
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public boolean mixWithOther;
    public boolean speakerOn;
    public boolean audioInterruption;
    public boolean focusHeld;
    public final PhoneStateRef host;

    public float volumeFactor;
    public boolean muted;

    public AudioOptionsListener queryListener;

    public AudioSessionImpl(GameSystemJNI gameSystem, AudioFocusHandler audioFocusHandler, PhoneStateRef host) {
        this.mixWithOther = true;
        this.audioInterruption = false;
        this.focusHeld = false;
        this.speakerOn = true;
        this.volumeFactor = 1.0f;

        this.gameSystem = gameSystem;
        this.host = host;
        this.focusListener = audioFocusHandler;
        this.audioManager = (AudioManager)gameSystem.context.getSystemService(Context.AUDIO_SERVICE);
        gameSystem.addGameStateChangeListener(new AudioSessionStateListener(this, gameSystem));
    }

    @Override
    public final boolean isMute() {
        return this.muted;
    }

    @Override
    public final float getVolumeFactor() {
        return this.volumeFactor;
    }

    @Override
    public final void mute(boolean mute) {
        // volumeFactor is left unchanged, so unmuting restores the earlier level. Example: with
        // factor 0.6, mute(true) sends 0.0 and mute(false) sends 0.6.
        this.muted = mute;
        this.nativeSetVolumeFactor(this.gameSystem.getJNIPtr(), mute ? 0.0f : this.volumeFactor);
    }

    @Override
    public final void setGameQueryAudioOptionsListener(AudioOptionsListener listener) {
        this.queryListener = listener;
    }

    @Override
    public final void setVolumeFactor(float factor) {
        // Both bounds are inclusive. Any other value, NaN included since every comparison with it
        // is false, is only logged, and the previous factor stays in effect.
        if (factor >= 0.0 && factor <= 1.0) {
            this.volumeFactor = factor;
            this.nativeSetVolumeFactor(this.gameSystem.getJNIPtr(), this.muted ? 0.0f : this.volumeFactor);
        } else {
            SUDRuntimeLogJNI.Log(5, "rt_audio_session_java", "volume factor range is [0.0, 1.0]");
            Log.e("rt_audio_session_java", "volume factor range is [0.0, 1.0]");
        }
    }

    @Override
    public final void setAudioInterruption(boolean interruption) {
        this.audioInterruption = interruption;
        if(this.host != null){
            if(interruption)
                this.host.module.appLevelEvent.audioInterruptionBegin();
            else
                this.host.module.appLevelEvent.audioInterruptionEnd();
        }
    }

    @Override
    public final boolean getAudioInterruption() {
        return this.audioInterruption;
    }

    @Override
    public final boolean setAudioSessionStartOptions(Bundle options) {
        // argv alternates option key and value, which is the layout native receives.
        ArrayList<String> argv = new ArrayList<>();
        argv.add("_rt_audio_start_option_performance_mode");
        // A missing key defaults to 10. Only 10, 11 and 12 pass through; anything else is logged
        // and replaced by 10.
        int perf_mode = options.getInt("rt_audio_start_option_performance_mode", 10);

        switch(perf_mode) {
            case 10:
            case 11:
            case 12:
                argv.add(Integer.toString(perf_mode));
                break;
            default:
                String msg = "KEY_AUDIO_START_OPTION_PERFORMANCE_MODE invalid integer: " + perf_mode;
                SUDRuntimeLogJNI.Log(4, "rt_audio_session_java", msg);
                Log.w("rt_audio_session_java", msg);
                argv.add(Integer.toString(10));
        }

        argv.add("_rt_audio_start_option_session_id");
        // A missing key defaults to -1, and only -1 and 0 are accepted. Example: perf mode 11 with
        // session 5 yields ["_rt_audio_start_option_performance_mode", "11",
        // "_rt_audio_start_option_session_id", "-1"].
        int session_id = options.getInt("rt_audio_start_option_session_id", -1);
        switch(session_id) {
            case -1:
            case 0:
                argv.add(Integer.toString(session_id));
                break;
            default:
                String msg = "KEY_AUDIO_START_OPTION_SESSION_ID invalid integer: " + session_id;
                SUDRuntimeLogJNI.Log(4, "rt_audio_session_java", msg);
                Log.w("rt_audio_session_java", msg);
                argv.add(Integer.toString(-1));
        }

        String[] result = new String[argv.size()];
        argv.toArray(result);
        this.nativeSetAudioSessionStartOptions(this.gameSystem.getJNIPtr(), result);
        // Invalid values are replaced rather than rejected, so this always returns true.
        return true;
    }

    @Override
    public final void _onSetAudioOptions(boolean speakerOn, boolean mixWithOther) {
        // With a listener, the requested values go to it with an AudioOptionsCallback, and nothing
        // is applied or completed here.
        if (this.queryListener != null) {
            Bundle options = new Bundle();
            options.putBoolean("_rt_audio_mix_with_other", mixWithOther);
            options.putBoolean("_rt_audio_speaker_on", speakerOn);
            this.queryListener.onQueryAudioOptions(new AudioOptionsCallback(this, true), options);
        } else {
            boolean changed = true;
            if (this.speakerOn != speakerOn) {
                this.speakerOn = speakerOn;
                this.audioManager.setSpeakerphoneOn(speakerOn);
                // Speaker on uses MODE_NORMAL (0); speaker off uses MODE_IN_COMMUNICATION (3).
                if (speakerOn) {
                    this.audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                }
            }

            if (this.mixWithOther != mixWithOther) {
                changed = this.requestFocus(mixWithOther);
                if (changed) {
                    this.mixWithOther = mixWithOther;
                }
            }

            // changed reflects only the focus request: an unchanged mixWithOther reports true, and
            // a refused request reports false with the message, whatever happened to the speaker.
            this.nativeComplete(this.gameSystem.getJNIPtr(), changed, changed ? "" : "failed to change mixWithOther");
        }

    }

    /**
     * Releases any held focus first, then requests STREAM_MUSIC. Mixing asks for
     * AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK (3), otherwise AUDIOFOCUS_GAIN (1). Returns true only on
     * AUDIOFOCUS_REQUEST_GRANTED (1).
     */
    public final boolean requestFocus(boolean mixWithOther) {
        boolean result = false;
        if (this.focusHeld) {
            this.audioManager.abandonAudioFocus(this.focusListener);
        }

        int granted = this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, mixWithOther ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN);
        if (granted == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            result = true;
        }

        return result;
    }

    /**
     * focusHeld is cleared even when the abandon call does not return AUDIOFOCUS_REQUEST_GRANTED;
     * in that case both messages are logged.
     */
    public static void abandonFocus(AudioSessionImpl instance) {
        boolean abandoned = true;
        if (instance.audioManager.abandonAudioFocus(instance.focusListener) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            SUDRuntimeLogJNI.Log(5, "rt_audio_session_java", "abandonAudioFocus failed!");
            Log.e("rt_audio_session_java", "abandonAudioFocus failed!");
            abandoned = false;
        }

        instance.focusHeld = false;
        if (!abandoned) {
            SUDRuntimeLogJNI.Log(5, "rt_audio_session_java", "unregister fail");
            Log.e("rt_audio_session_java", "unregister fail");
        }

    }
}
