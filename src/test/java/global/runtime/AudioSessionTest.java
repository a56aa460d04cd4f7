/*
 * Exercises the game's audio session against Robolectric's AudioManager shadow and checks which
 * native calls EngineRecord logs. The first test follows the session from create to destroy.
 * Create turns the speaker on and asks for ducking focus. Volume and mute changes are forwarded,
 * and start options are filtered and prefixed. Audio-option requests are either applied locally or
 * handed to a host listener. Focus changes and host interruptions become interruption calls, and
 * destroy gives focus back. The second test registers the media context's device callback by
 * reflection and expects one config update per added device, and none after unregistering.
 */
package global.runtime;

import static global.runtime.DeviceFixture.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

/** E6: the audio session as the game system creates it, and audio device changes. */
@RunWith(RobolectricTestRunner.class)
public class AudioSessionTest {

    @Test
    public void volumeOptionsFocusAndInterruption() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager audio = shadowOf(am);

        // 0 -> 1 with no host listener: speaker on and focus requested for mixing, then native create
        game.create();
        assertEquals(1, EngineRecord.calls("GameAudioSessionJNI.nativeCreate").size());
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // The listener handed to AudioManager is the game view's focusHandler, so later focus
        // changes are driven by calling it directly.
        assertSame(game.viewState.focusHandler, focus);

        AudioSessionApi session = game.getGameAudioSession();
        session.setVolumeFactor(0.6f);
        session.mute(true);
        session.setVolumeFactor(2f); // out of range: ignored
        session.mute(false);
        List<EngineRecord.Call> volume = EngineRecord.calls("nativeSetVolumeFactor");
        // There are three calls, not four: factor 2 is dropped, muting sends 0, and unmuting sends
        // the last accepted factor 0.6 again.
        assertEquals(3, volume.size());
        // args[0] holds the first native argument, so the factor is read from args[1].
        assertEquals(0.6f, volume.get(0).args[1]);
        assertEquals(0f, volume.get(1).args[1]);
        assertEquals(0.6f, volume.get(2).args[1]);

        Bundle start = new Bundle();
        start.putInt("rt_audio_start_option_performance_mode", 11);
        start.putInt("rt_audio_start_option_session_id", 5);
        assertTrue(session.setAudioSessionStartOptions(start));
        // Each key reaches the engine with a leading underscore; the performance mode 11 passes
        // through, while the session id 5 is sent as -1.
        assertArrayEquals(new String[]{"_rt_audio_start_option_performance_mode", "11",
                "_rt_audio_start_option_session_id", "-1"}, (String[]) last("nativeSetAudioSessionStartOptions").get(0));

        // the game asks for earpiece and exclusive audio: applied here, focus GAIN requested
        AudioSessionImpl impl = (AudioSessionImpl) session;
        impl._onSetAudioOptions(false, false);
        assertFalse(am.isSpeakerphoneOn());
        // Earpiece output puts the manager in communication mode, and refusing to mix asks for
        // full GAIN focus instead of ducking.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        // last() drops the game pointer, so index 0 is the success flag of nativeComplete.
        assertEquals(true, last("nativeComplete").get(0));
        // only the speaker changes: applied and reported as done
        impl._onSetAudioOptions(true, false);
        assertTrue(am.isSpeakerphoneOn());
        assertEquals(true, last("nativeComplete").get(0));

        // with a host listener the host decides and its answer reaches the engine
        Bundle[] asked = new Bundle[1];
        // From here the listener receives the requested options as a Bundle and answers through
        // the callback; its refusal and message are what nativeComplete carries.
        session.setGameQueryAudioOptionsListener((callback, options) -> {
            asked[0] = options;
            callback.complete(false, "host refused");
        });
        impl._onSetAudioOptions(true, true);
        assertTrue(asked[0].getBoolean("_rt_audio_speaker_on"));
        assertTrue(asked[0].getBoolean("_rt_audio_mix_with_other"));
        assertEquals(false, last("nativeComplete").get(0));
        assertEquals("host refused", last("nativeComplete").get(1));

        // focus loss and regain, then the host's own interruption
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss begins one interruption, and regaining GAIN ends it.
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptionBegin").size());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptedEnd").size());
        // An interruption set by the host shows in getAudioInterruption and adds a second begin
        // call.
        session.setAudioInterruption(true);
        assertTrue(session.getAudioInterruption());
        assertEquals(2, EngineRecord.calls("nativeAudioInterruptionBegin").size());

        // -> 0: focus given back, native side destroyed
        game.destroy();
        // Focus is abandoned with the same listener object that requested it.
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
        assertEquals(1, EngineRecord.calls("GameAudioSessionJNI.nativeDestroy").size());
    }

    @Test
    public void audioDeviceChangeReachesEngine() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        // the engine's media context, as native creates it
        ModuleMediaContextJNI context = new ModuleMediaContextJNI(0x77, game.gameSystemJni);
        // The private register method is called by reflection, and the looper is idled so that
        // registration runs before a device is added.
        ReflectionHelpers.callInstanceMethod(context, "_registerAudioDeviceCallback");
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Counts are taken relative to this baseline, because earlier updates may already be
        // logged.
        int before = EngineRecord.calls("nativeMainThreadUpdateAudioConfig").size();

        // Adding a wired headset notifies the registered device callback; idling delivers that
        // notification.
        shadowOf(am).addOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        List<EngineRecord.Call> updates = EngineRecord.calls("nativeMainThreadUpdateAudioConfig");
        assertEquals(before + 1, updates.size());
        assertEquals(0x77L, updates.get(before).args[0]);

        ReflectionHelpers.callInstanceMethod(context, "_unregisterAudioDeviceCallback");
        // After unregistering, removing the headset must not add another update.
        shadowOf(am).removeOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, EngineRecord.calls("nativeMainThreadUpdateAudioConfig").size());
    }
}
