/*
 * The audio focus listener a GameInstance holds while its game has focus; it logs focus changes.
 */
package RalnoZa;

import android.media.AudioManager;

import global.sud.logger.LogUtils;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "onAudioFocusChange:" + focusChange);
    }
}
