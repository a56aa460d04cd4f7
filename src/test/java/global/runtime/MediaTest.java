/*
 * Covers two media paths as the engine drives them. In the first test, a player-created call from
 * the engine reaches the host listener, the host looks up a cached handle that is bound to native
 * code through the system pointer and the player id, and the handle forwards surface and
 * destroyed-listener calls with both pointers. A destroy coming from the native side runs the
 * host's listener on the main looper, destructs the native peer and drops the cached handle. The
 * second test probes codec support against a shadow codec list and checks that extractor
 * preparation runs either on a worker thread or later on the main looper.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** E7 media player handles and E8 codec probe / extractor preparation, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void mediaPlayerHandleLifecycle() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        long systemPtr = game.gameSystemJni.getJNIPtr();
        long[] created = new long[1];
        // A one-element array is used because the lambda may only capture effectively final
        // locals.
        game.setMediaPlayerCreatedListener(id -> created[0] = id);
        game.create();

        // the engine made player 7 and tells the host, which takes a handle on it
        ReflectionHelpers.callInstanceMethod(game.gameSystemJni, "_onMediaPlayerCreated", ClassParameter.from(long.class, 7L));
        assertEquals(7L, created[0]);
        MediaPlayerHandle handle = game.getMediaPlayerHandle(created[0]);
        // Repeat lookups of the same id return the same handle object.
        assertSame(handle, game.getMediaPlayerHandle(7L));
        assertEquals(7L, handle.getInstanceID());
        Object[] construct = EngineRecord.calls("SUDRuntimeMediaPlayerHandleJNI.nativeConstruct").get(0).args;
        assertEquals(systemPtr, construct[0]);
        assertEquals(7L, construct[1]);
        // The native pointer is kept so the surface and destruct calls below can be matched
        // against it.
        long playerPtr = ((SUDRuntimeMediaPlayerHandleJNI) handle).nativePtr;

        Surface surface = new Surface(new SurfaceTexture(1));
        assertTrue(handle.setMediaSurface(surface));
        // The recorded call carries the system pointer, the player's native pointer and the
        // surface itself.
        Object[] set = EngineRecord.calls("nativeSetMediaSurface").get(0).args;
        assertEquals(systemPtr, set[0]);
        assertEquals(playerPtr, set[1]);
        assertSame(surface, set[2]);

        int[] destroyed = new int[1];
        assertTrue(handle.setMediaPlayerDestroyedListener(() -> destroyed[0]++));
        // The second recorded argument is true once a listener has been set.
        assertEquals(true, EngineRecord.calls("nativeSetMediaPlayerDestroyedListener").get(0).args[1]);

        // the engine destroys the player from its own thread
        ReflectionHelpers.callStaticMethod(SUDRuntimeMediaPlayerHandleJNI.class, "_onMediaPlayerDestroyedNative",
                ClassParameter.from(GameSystemJNI.class, game.gameSystemJni), ClassParameter.from(long.class, 7L));
        // The destroy is handed to the main looper, so the listener does not run until the looper
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, destroyed[0]);
        assertEquals(playerPtr, EngineRecord.calls("SUDRuntimeMediaPlayerHandleJNI.nativeDestruct").get(0).args[0]);
        // After the destruct, a lookup for id 7 no longer returns the old handle.
        assertNotSame(handle, game.getMediaPlayerHandle(7L));
    }

    @Test
    public void codecProbeAndExtractorPrepare() throws Exception {
        String aac = MediaFormat.MIMETYPE_AUDIO_AAC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(aac, 44100, 2))
                        .build())
                .build());
        // The MIME type matches regardless of case, because the upper-cased AAC type still finds
        // the registered codec.
        assertTrue(ModuleMediaCodecJNI._Probe(false, aac.toUpperCase()));
        // With the first flag true the same type is not found, and OPUS, which has no registered
        // codec, is not found either.
        assertFalse(ModuleMediaCodecJNI._Probe(true, aac));
        assertFalse(ModuleMediaCodecJNI._Probe(false, MediaFormat.MIMETYPE_AUDIO_OPUS));

        // on a worker thread, or queued on the main looper
        ReflectionHelpers.callStaticMethod(ModuleMediaExtractorJNI.class, "_prepareAsync",
                ClassParameter.from(long.class, 0x21L), ClassParameter.from(boolean.class, true));
        // Polls up to 100 times at 10 ms, about one second, for the worker thread to record its
        // call.
        for (int i = 0; i < 100 && EngineRecord.calls("nativePrepare").isEmpty(); i++) {
            Thread.sleep(10);
        }
        Object[] worker = EngineRecord.calls("nativePrepare").get(0).args;
        assertEquals(0x21L, worker[0]);
        // The second recorded value is compared with thread names, and here it differs from the
        // test's own thread.
        assertNotEquals(Thread.currentThread().getName(), worker[1]);

        ReflectionHelpers.callStaticMethod(ModuleMediaExtractorJNI.class, "_prepareAsync",
                ClassParameter.from(long.class, 0x22L), ClassParameter.from(boolean.class, false));
        // With false nothing runs at once: the count stays at the single worker call until the
        // main looper is drained.
        assertEquals(1, EngineRecord.calls("nativePrepare").size());
        shadowOf(Looper.getMainLooper()).idle();
        Object[] main = EngineRecord.calls("nativePrepare").get(1).args;
        assertEquals(0x22L, main[0]);
        // The queued preparation runs on the test thread, which is the thread of the main looper
        // under Robolectric.
        assertEquals(Thread.currentThread().getName(), main[1]);
    }
}
