/*
 * Exercises the clipboard, location and authorize modules of a created game, by calling their
 * underscore entry points the way the engine does. Replies are read back through DeviceFixture:
 * idle runs the posted work, and last and count read what reached the engine. Each test builds its
 * own game and sets host listeners on it, or leaves them unset, to cover both the host path and
 * the fallback path.
 */
package global.runtime;

import static global.runtime.DeviceFixture.count;
import static global.runtime.DeviceFixture.idle;
import static global.runtime.DeviceFixture.last;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D6, D8, D9: clipboard, location and authorize, with and without the host's listeners. */
@RunWith(RobolectricTestRunner.class)
public class HostQueriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * create runs first, because the modules follow the game state and are made on the 0 to 1
     * change.
     */
    private static GameSystemBase createdGame() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        game.create();
        return game;
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the system clipboard's primary clip, to check what
        // the module really stored.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void clipboardWithoutHostListenerUsesTheSystemClipboard() throws Exception {
        GameSystemBase game = createdGame();

        // With no host listener, the text goes straight to the system clipboard and the engine
        // gets true.
        game.clipboardModule._setClipboardData("hello");
        idle();
        assertEquals(Arrays.asList(true), last("nativeOnSetClipboardData"));
        assertEquals("hello", clipboardText());

        game.clipboardModule._getClipboardData();
        idle();
        assertEquals(Arrays.asList("hello"), last("nativeOnGetClipboardData"));
    }

    @Test
    public void clipboardAsksTheHostListenerFirst() throws Exception {
        GameSystemBase game = createdGame();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "system"));
        // The host refuses every set and answers every get. For a get, the text argument is the
        // system clipboard's current content.
        game.setGameQueryClipboardListener(new GameStateSource.ClipboardQueryListener() {
            @Override
            public void onSetClipboardData(GameStateSource.ClipboardCallback callback, String text) {
                callback.failure();
            }

            @Override
            public void onGetClipboardData(GameStateSource.ClipboardCallback callback, String text) {
                callback.success("host saw " + text);
            }
        });

        game.clipboardModule._setClipboardData("refused");
        game.clipboardModule._getClipboardData();
        idle();
        // The refused set reports false and leaves "system" on the clipboard. The get is passed to
        // the host, which sees "system" and answers "host saw system".
        assertEquals(Arrays.asList(false), last("nativeOnSetClipboardData"));
        assertEquals("system", clipboardText());
        assertEquals(Arrays.asList("host saw system"), last("nativeOnGetClipboardData"));
    }

    /** A host that lets every location query go on, recording what it was asked. */
    private static List<String> answerEveryQuery(GameSystemBase game) {
        List<String> asked = new ArrayList<>();
        game.setGameQuerySystemPermissionListener((callback, api, permission, appId, status, serviceEnabled) -> {
            asked.add(permission + " " + status);
            callback.continueQuerySystemPermission(permission);
        });
        return asked;
    }

    @Test
    public void locationSendsEachFixAfterTheHostAnswered() throws Exception {
        // Only the fine permission is granted, so the coarse one is still missing when the module
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GameSystemBase game = createdGame();
        List<String> asked = answerEveryQuery(game);

        // The last argument is a time 60000 ms past SystemClock.elapsedRealtime().
        game.locationModule._getLocation("wgs84", false, false, SystemClock.elapsedRealtime() + 60000);
        idle();
        // The host is asked about both permissions. The granted fine permission comes with status
        // 1 and the ungranted coarse one with status 2.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION + " 1",
                Manifest.permission.ACCESS_COARSE_LOCATION + " 2"), asked);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(8f);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location is sent only after the simulated location arrives. It reaches the engine as
        // a JSON string, and setAccuracy becomes horizontalAccuracy.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        JSONObject sent = new JSONObject((String) last("nativeOnGetLocation").get(0));
        assertEquals(31.25, sent.getDouble("latitude"), 0);
        assertEquals(121.5, sent.getDouble("longitude"), 0);
        assertEquals(8.0, sent.getDouble("horizontalAccuracy"), 0);
    }

    @Test
    public void locationRefusedSendsNull() throws Exception {
        GameSystemBase game = createdGame();
        // no host listener: nothing can be asked
        game.locationModule._getLocation("wgs84", false, false, 0);
        idle();
        // With no host listener, the module sends null without asking the host.
        assertEquals(Arrays.asList((Object) null), last("nativeOnGetLocation"));

        // the host lets the query go on, but the app holds neither location permission
        answerEveryQuery(game);
        game.locationModule._getLocation("wgs84", false, false, 0);
        idle();
        // The count of 2 shows that the second query answered on its own instead of replacing the
        // first.
        assertEquals(2, count("nativeOnGetLocation"));
        assertEquals(Arrays.asList((Object) null), last("nativeOnGetLocation"));
    }

    @Test
    public void authorizeAsksTheHostForTheScope() throws Exception {
        GameSystemBase game = createdGame();
        List<String> asked = new ArrayList<>();
        game.setGameQueryPermissionListener((callback, scope, callbackId) -> {
            asked.add(scope + " " + callbackId);
            callback.complete("location", true);
        });

        // The scopes arrive as a JSON array of names. The host is asked once per name, with the
        // mapped scope ("location" becomes "scope.userLocation") and the engine's callback id.
        game.permissionModule._onJniAuthorize("[\"location\"]", "cb7");
        idle();
        assertEquals(Arrays.asList("scope.userLocation cb7"), asked);
        JSONObject sent = new JSONObject((String) last("nativeOnAuthorize").get(0));
        // The host completes with "location" and true, so the reply lists it under granted and
        // leaves denied empty.
        assertEquals("[\"location\"]", sent.getJSONArray("granted").toString());
        assertEquals(0, sent.getJSONArray("denied").length());
    }

    @Test
    public void authorizeDeniesWithoutHostAndRejectsAnEmptyList() throws Exception {
        GameSystemBase game = createdGame();
        // Without a host listener, every requested scope is reported as denied.
        game.permissionModule._onJniAuthorize("[\"camera\"]", "cb1");
        idle();
        JSONObject sent = new JSONObject((String) last("nativeOnAuthorize").get(0));
        assertEquals("[\"camera\"]", sent.getJSONArray("denied").toString());

        game.setGameQueryPermissionListener((callback, scope, callbackId) -> callback.complete(scope, true));
        // An empty array is answered with an error even though a listener is set.
        game.permissionModule._onJniAuthorize("[]", "cb2");
        idle();
        sent = new JSONObject((String) last("nativeOnAuthorize").get(0));
        assertEquals("invalid permission string", sent.getString("error"));
    }
}
