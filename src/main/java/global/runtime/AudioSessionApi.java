/*
 * A game's audio session as the host sees it (GameStateSource.getGameAudioSession); implemented by
 * AudioSessionImpl.
 */
package global.runtime;

import android.os.Bundle;

public interface AudioSessionApi extends global.sud.op.runtime.core.SUDRTGameAudioSession {
    boolean isMute();

    void mute(boolean mute);

    float getVolumeFactor();

    void setVolumeFactor(float factor);

    void setAudioInterruption(boolean interruption);

    boolean getAudioInterruption();

    boolean setAudioSessionStartOptions(Bundle options);

    void setGameQueryAudioOptionsListener(AudioOptionsListener listener);
}
