/*
 * Checks that phone-call state changes and memory-pressure callbacks on the Android application
 * reach the engine while a game is running, and stop reaching it once the game is destroyed. The
 * game comes from DeviceFixture and is created and started. The call state is driven through
 * Robolectric's TelephonyManager shadow and a PHONE_STATE broadcast. Each assertion counts the
 * calls EngineRecord logged under a native name, and the counts add up over the whole test, so
 * every check depends on the steps before it.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import engine.EngineRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E12: app-level events (a phone call interrupting the game's audio) and memory trim. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

    /**
     * Sets the shadowed call state before broadcasting, so a receiver that reads TelephonyManager
     * sees the new state; idling the main looper delivers the broadcast before the caller asserts.
     */
    private static void phoneState(Application app, int state) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneCallAndMemoryTrimReachEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameSystemBase game = DeviceFixture.newGame(app);
        long ptr = game.gameSystemJni.getJNIPtr();

        game.create();
        // The app-level event module is created with the game's JNI pointer as its first native
        // argument.
        assertEquals(ptr, EngineRecord.calls("ModuleRuntimeAppLevelEventJNI.nativeCreate").get(0).args[0]);
        game.start("game.js");

        phoneState(app, TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptionBegin").size());
        // Going off-hook after ringing must add no second begin, and returning to idle ends the
        // interruption exactly once.
        phoneState(app, TelephonyManager.CALL_STATE_OFFHOOK);
        phoneState(app, TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptionBegin").size());
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptedEnd").size());

        // The trim callback and onLowMemory each forward one nativeTrimMemory, which gives the
        // count of two.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onLowMemory();
        assertEquals(2, EngineRecord.calls("nativeTrimMemory").size());

        game.destroy();
        assertEquals(1, EngineRecord.calls("ModuleRuntimeAppLevelEventJNI.nativeDestroy").size());
        // after destroy the callbacks are unregistered and the receiver is gone
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        phoneState(app, TelephonyManager.CALL_STATE_RINGING);
        // Both counts are unchanged from before destroy, so neither event was forwarded.
        assertEquals(2, EngineRecord.calls("nativeTrimMemory").size());
        assertEquals(1, EngineRecord.calls("nativeAudioInterruptionBegin").size());
    }
}
