/*
 * Robolectric tests that drive a game built by DeviceFixture and check what the runtime reports to
 * the engine for vibration, battery, phone-call interruption, system info and a failed create. The
 * tests mostly push a platform event, such as a broadcast, a shadow state change or a reflective
 * call into an engine-facing method, then call idle() so queued looper work runs. Only after that
 * do they read the fixture's record of native calls by name through last and count. The
 * Robolectric application is shared as both the games' context and the target of broadcasts and
 * shadow state.
 */
package global.runtime;

import static global.runtime.DeviceFixture.count;
import static global.runtime.DeviceFixture.idle;
import static global.runtime.DeviceFixture.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import global.runtime.base.BaseSystemInfo;
import global.runtime.base.SystemSettingsReceiver;
import global.sud.runtime.device.battery.SUDRuntimeBatteryJNI;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** D11-D14: vibration, battery, phone-call interruption and system info, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class SystemModulesTest {
    /**
     * One application object serves as the context and receives the broadcasts, so the runtime's
     * receivers see what the tests send.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a game already moved through create(); the system-info and failed-create tests build
     * their game without this helper because they need a view first or no create at all.
     */
    private GameSystemBase createdGame(Context context) throws Exception {
        GameSystemBase game = DeviceFixture.newGame(context);
        game.create();
        return game;
    }

    @Test
    public void vibrateRunsForTheGivenTimeAndReportsBack() throws Exception {
        GameSystemBase game = createdGame(app);
        // Calls the static entry point the way the engine would, with the game's JNI object and a
        // 400 ms duration.
        ReflectionHelpers.callStaticMethod(ModuleRuntimeVibrateJNI.class, "_Vibrate",
                ClassParameter.from(GameSystemJNI.class, game.gameSystemJni), ClassParameter.from(long.class, 400L));
        // The completion is asserted only after idle(), so it is not expected to arrive
        // synchronously with the call.
        idle();
        // The completion carries a success flag and echoes the requested duration.
        assertEquals(Arrays.asList(true, 400L), last("nativeVibrateCallComplete"));
        assertEquals(400L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * A sticky broadcast is kept by the system, so a receiver registered later still gets the last
     * battery state.
     */
    private void battery(int level, int scale, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    @Test
    public void batteryInfoFollowsBroadcastsWhileTheGameExists() throws Exception {
        GameSystemBase game = createdGame(app);
        // Level 45 on scale 50 gives 45 * 100 / 50 = 90 percent, and STATUS_FULL is reported as
        // charging.
        battery(45, 50, BatteryManager.BATTERY_STATUS_FULL);
        String info = ReflectionHelpers.callStaticMethod(SUDRuntimeBatteryJNI.class, "getBatteryInfoForNative");
        assertEquals("{\"level\":90,\"isCharging\":true}", info);

        // After destroy the 5/100 discharging broadcast no longer changes the answer, which stays
        // at the last value seen while the game existed.
        game.destroy();
        battery(5, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(info, ReflectionHelpers.callStaticMethod(SUDRuntimeBatteryJNI.class, "getBatteryInfoForNative"));
    }

    private void phoneState(int state) {
        // The shadow call state is set before the PHONE_STATE broadcast, so a receiver reading the
        // telephony state sees the new value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
    }

    @Test
    public void aCallInterruptsAPlayingGameButNotAPausedOne() throws Exception {
        // The phone-state permission is granted before the game is created and started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameSystemBase game = createdGame(app);
        game.start("game.js");
        game.play();
        // Ringing followed by idle while playing gives exactly one begin and one end.
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, count("nativeAudioInterruptionBegin"));
        assertEquals(1, count("nativeAudioInterruptedEnd"));

        // Once paused, a new ringing state adds no second begin, so the count stays at 1.
        game.pause();
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, count("nativeAudioInterruptionBegin"));
    }

    @Test
    public void systemInfoAnswersAndNotifiesChangesOncePerRead() throws Exception {
        // A set-up activity gives the game view a window, which window-focus dispatch and window
        // info need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSystemBase game = DeviceFixture.newGame(activity);
        activity.setContentView(game.getGameView());
        game.create();
        idle();
        BaseSystemInfo info = game.systemInfo;

        // The ABI is expected to come from the native library directory, mapping a path ending in
        // arm64 to arm64-v8a.
        app.getApplicationInfo().nativeLibraryDir = "/data/app/game/lib/arm64";
        JSONObject device = new JSONObject(info._getDeviceInfo());
        assertEquals("arm64-v8a", device.getString("abi"));
        assertEquals("android", device.getString("platform"));
        assertEquals(Build.MODEL, device.getString("model"));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The loop starts from the value just read, so both toggles are real changes.
        boolean wifiOn = new JSONObject(info._getSystemSetting()).getBoolean("wifiEnabled");
        for (int i = 0; i < 2; i++) {
            wifiOn = !wifiOn;
            wifi.setWifiEnabled(wifiOn);
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            idle();
        }
        // Only the first change after the read is notified; the second finds no read since,
        // showing notifications are tied to reads.
        assertEquals(1, count("nativeNotifySystemSettingChanged"));

        // The camera reads as denied before its permission is granted.
        assertEquals("denied", new JSONObject(info._getAppAuthorizeSetting()).getString("cameraAuthorized"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Dispatching a window-focus gain makes the runtime notice the newly granted camera
        // permission, producing one notification.
        ReflectionHelpers.callInstanceMethod(game.getGameView().getViewTreeObserver(), "dispatchOnWindowFocusChange",
                ClassParameter.from(boolean.class, true));
        assertEquals(1, count("nativeNotifyAppAuthorizeSettingChanged"));

        // The window info is read first so the following size change has a read to notify against.
        new JSONObject(info._getWindowInfo(2));
        game.onGameViewSizeChanged(640, 480);
        assertEquals(1, count("nativeNotifyWindowInfoChanged"));
        // At pixel ratio 2 the 640 x 480 view is reported as 640 / 2 = 320 by 480 / 2 = 240.
        JSONObject window = new JSONObject(info._getWindowInfo(2));
        assertEquals(320, window.getInt("windowWidth"));
        assertEquals(240, window.getInt("windowHeight"));

        // the legacy system info at pixel ratio 3: no cutout leaves the whole view safe, and the
        // microphone counts as authorized only once its permission is granted
        SystemInfoModule host = new SystemInfoModule(game, game.gameSystemJni);
        // The microphone feature is declared present, so only the permission decides
        // microphoneAuthorized.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.microphone", true);
        JSONObject system = new JSONObject(host._getSystemInfo(3));
        JSONObject safe = system.getJSONObject("safeArea");
        // With no cutout the safe area reaches the full window width and height.
        assertEquals(system.getInt("windowWidth"), safe.getInt("right"));
        assertEquals(system.getInt("windowHeight"), safe.getInt("bottom"));
        assertFalse(system.getBoolean("microphoneAuthorized"));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(new JSONObject(host._getSystemInfo(3)).getBoolean("microphoneAuthorized"));
    }

    @Test
    public void aFailedCreateLeavesNoSettingsReceiver() throws Exception {
        // The game is built but never created, so only the failure path runs.
        GameSystemBase game = DeviceFixture.newGame(app);
        // the engine reports the move from 0 to 1, then its failure
        ReflectionHelpers.callInstanceMethod(game.gameSystemJni, "_onPreStateChanged", ClassParameter.from(int.class, 1));
        ReflectionHelpers.callInstanceMethod(game.gameSystemJni, "_onStateChangeFailure",
                ClassParameter.from(int.class, 1), ClassParameter.from(String.class, "create"));
        // After a failed create the settings receiver field stays null and no
        // SystemSettingsReceiver remains registered with the application.
        assertEquals(null, game.systemInfo.settingsReceiver);
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver instanceof SystemSettingsReceiver);
        }
    }
}
