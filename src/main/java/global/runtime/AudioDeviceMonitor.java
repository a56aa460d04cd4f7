/*
 * Connects a media context to the platform audio service. attach finds the AudioManager through a
 * weakly held game system and registers a device-change callback on API 23 and later. It then
 * returns the current output sample rate and frames per buffer, packed in a direct buffer. detach
 * clears the media context and unregisters the callback. The AudioManager and the callback are
 * cached after their first creation, so later attaches skip the game lookup.
 */
package global.runtime;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioDeviceMonitor {
    /**
     * Returns null when the game system has been collected or the audio service is unavailable;
     * the media context is stored in either case.
     */
    public final ByteBuffer attach(ModuleMediaContextJNI context) {
        mediaContext = context;
        if (audioManager == null) {
            GameSystemJNI game = gameRef.get();
            if (game == null) {
                return null;
            }
            audioManager = (AudioManager) game.context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return null;
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (callback == null) {
                callback = new AudioDeviceChangeCallback(this);
            }
            // Device-change callbacks are delivered on the main looper.
            audioManager.registerAudioDeviceCallback(callback, new Handler(Looper.getMainLooper()));
        }
        return createAudioConfigBuffer(audioManager);
    }

    public final void detach() {
        mediaContext = null;
        // There is nothing to unregister before API 23, or when attach never reached registration.
        if (audioManager == null || callback == null ||
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }
        audioManager.unregisterAudioDeviceCallback(callback);
    }

    public AudioManager audioManager = null;
    /**
     * Held weakly so that this monitor does not keep the game system alive.
     */
    public final WeakReference<GameSystemJNI> gameRef;
    public AudioDeviceChangeCallback callback = null;
    public ModuleMediaContextJNI mediaContext = null;

    public AudioDeviceMonitor(GameSystemJNI game) {
        gameRef = new WeakReference<>(game);
    }

    // Holds the output sample rate followed by the frames per buffer, in native byte order.
    public static ByteBuffer createAudioConfigBuffer(AudioManager audioManager) {
        // Room for 16 ints (64 bytes); two are written, which leaves the position at 8.
        ByteBuffer buffer = ByteBuffer.allocateDirect(Integer.BYTES * 16);
        buffer.order(ByteOrder.nativeOrder());
        try {
            // A missing or non-numeric property makes parseInt throw NumberFormatException, and
            // then the whole result becomes null.
            buffer.putInt(Integer.parseInt(audioManager
                    .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)));
            buffer.putInt(Integer.parseInt(audioManager
                    .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return buffer;
    }
}
