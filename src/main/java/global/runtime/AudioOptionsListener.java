/*
 * Host listener asked to apply a game's audio options (Bundle keys _rt_audio_mix_with_other and
 * _rt_audio_speaker_on); it answers through the callback.
 */
package global.runtime;

import android.os.Bundle;

public interface AudioOptionsListener {
    void onQueryAudioOptions(audio.AudioOptionsListener callback, Bundle options);
}
