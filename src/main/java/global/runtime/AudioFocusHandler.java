/*
 * Tracks whether audio focus is held and forwards each focus change to appLevelEvent as the start
 * or end of an audio interruption.
 */
package global.runtime;

import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final PhoneStateModule owner;

    public AudioFocusHandler(PhoneStateModule owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss, including transient and duckable ones, counts as interrupted; unlisted codes
        // leave the flag unchanged, yet the matching event is still sent again.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                owner.audioInterrupted = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                owner.audioInterrupted = true;
                break;
        }
        if (owner.audioInterrupted) {
            owner.appLevelEvent.audioInterruptionBegin();
        } else {
            owner.appLevelEvent.audioInterruptionEnd();
        }
    }
}
