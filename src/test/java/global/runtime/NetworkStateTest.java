/*
 * Tests the network module as the engine calls it. A network type query goes through the host's
 * permission listener when one is set, and the answer is recorded as nativeNetworkOnGetType once
 * the main looper is drained. Status broadcasts reach nativeNetworkStatusChange only while the
 * game lives. The types helper drains the looper and collects each recorded answer, and the
 * transport helper gives the active network a chosen transport through the shadow connectivity
 * service.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;

import engine.EngineRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** E5: network type (behind the host's permission listener) and status changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private static List<Object> types() {
        // Answers arrive through the main looper, so it is drained before the records are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> types = new ArrayList<>();
        for (EngineRecord.Call call : EngineRecord.calls("nativeNetworkOnGetType")) {
            // The second argument of each record holds the type string.
            types.add(call.args[1]);
        }
        return types;
    }

    private static void transport(Application app, int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // The active network's capabilities are replaced, so it reports only the transport given
        // here.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void typeAndStatusReachEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameSystemBase game = DeviceFixture.newGame(app);
        long ptr = game.gameSystemJni.getJNIPtr();
        game.create();
        assertEquals(ptr, EngineRecord.calls("ModuleRuntimeNetworkJNI.nativeCreate").get(0).args[0]);
        NetworkModule network = game.networkModule;
        transport(app, NetworkCapabilities.TRANSPORT_WIFI);

        // no host listener: the engine is told at once
        network._getNetworkType();
        // Even on wifi, without a listener and without the phone-state permission, the answer is
        // "authorization failure".
        assertEquals(Arrays.asList("authorization failure"), types());

        // with a listener the answer waits for the host to continue the query
        List<Object> asked = new ArrayList<>();
        List<GameStateSource.PermissionCallback> callbacks = new ArrayList<>();
        game.setGameQuerySystemPermissionListener((callback, api, permission, appId, status, enabled) -> {
            callbacks.add(callback);
            asked.addAll(Arrays.asList(api, permission, status));
        });
        network._getNetworkType();
        // Still one answer: nothing is sent until the host continues the query.
        assertEquals(1, types().size());
        // The listener receives the API name, the phone-state permission and a status of 2.
        assertEquals(Arrays.asList("getNetWorkType", Manifest.permission.READ_PHONE_STATE, 2), asked);
        callbacks.get(0).continueQuerySystemPermission(Manifest.permission.READ_PHONE_STATE);
        // Continuing while the permission is still not granted gives a second failure.
        assertEquals(Arrays.asList("authorization failure", "authorization failure"), types());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        network._getNetworkType();
        // Called only to drain the looper, so the query reaches the listener and the next callback
        // exists.
        types();
        callbacks.get(1).continueQuerySystemPermission(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted and a wifi transport, the answer is "wifi".
        assertEquals("wifi", types().get(2));
        transport(app, NetworkCapabilities.TRANSPORT_CELLULAR);
        // A cellular transport with LTE as the data network type is answered as "4g".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network._getNetworkType();
        types();
        callbacks.get(2).continueQuerySystemPermission(Manifest.permission.READ_PHONE_STATE);
        assertEquals("4g", types().get(3));

        // status changes while registered, and none after the game is destroyed
        network._registerNetworkStatusReceiver();
        // Registration is completed on the main looper before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The status record carries the system pointer and JSON with the connection flag and the
        // last network type.
        assertEquals(Arrays.asList(ptr, "{\"isConnected\":true,\"networkType\":\"4g\"}"),
                Arrays.asList(EngineRecord.calls("nativeNetworkStatusChange").get(0).args));
        game.destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a broadcast adds no status record, and nativeDestroy has run once.
        assertEquals(1, EngineRecord.calls("nativeNetworkStatusChange").size());
        assertEquals(1, EngineRecord.calls("ModuleRuntimeNetworkJNI.nativeDestroy").size());
    }
}
