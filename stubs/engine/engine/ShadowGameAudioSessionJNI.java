/*
 * Engine stand-in for global.runtime.GameAudioSessionJNI (the audio session's native side).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every native here only records its arguments and returns, so completion, start options and the
 * volume factor have no further effect.
 */
@Implements(className = "global.runtime.GameAudioSessionJNI", isInAndroidSdk = false)
public class ShadowGameAudioSessionJNI {

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("GameAudioSessionJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("GameAudioSessionJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeComplete(long ptr, boolean success, String err) {
        EngineRecord.record("nativeComplete", ptr, success, err);
    }

    @Implementation
    protected void nativeSetAudioSessionStartOptions(long ptr, String[] options) {
        EngineRecord.record("nativeSetAudioSessionStartOptions", ptr, options);
    }

    @Implementation
    protected void nativeSetVolumeFactor(long ptr, float volumeFactor) {
        EngineRecord.record("nativeSetVolumeFactor", ptr, volumeFactor);
    }
}
