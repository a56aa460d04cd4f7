/*
 * Drives the SDK's service calls through SUDOP against a BackendServer started for each test. The
 * server's base URL is written into the SUDGI advanced config under fqs_host, so the SDK's FQS
 * lookup reaches it. Each helper builds an Outcome, starts one asynchronous call and polls with
 * until, which idles Robolectric's main looper so callbacks posted to the UI thread run.
 * Assertions read both the listener's value and what the server recorded: request counts per path,
 * the last request's headers and the reports it received. Timer jobs are driven forward with
 * idleFor on the main looper, and tearDown uninits the SDK before stopping the server.
 */
package opcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.runtime.wrapper.GameHandleWrapper;

import global.sud.base.utils.RSAUtil;
import global.sud.gi.core.SUDGI;
import global.sud.op.runtime.core.SUDOP;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameInformationListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPUninitSDKListener;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The SDK service jobs (initSDK, auth, game signature, game information, token refresh, user ping,
 * run reports) through SUDOP against the stand-in backend. SUDOP's own argument, thread, repeat
 * and uninit checks are in SUDOPTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    /**
     * Fixed ids the BackendServer recognises; init succeeds with APP_KEY, and the first test shows
     * that any other key is answered with BackendServer.UNKNOWN_APP.
     */
    private static final String APP_ID = "100000000000000001";
    private static final String APP_KEY = "standin-app-key-0001";
    private static final String GAME_ID = "200000000000000001";

    /**
     * A new server is started in setUp, so the request counts asserted below begin at zero in each
     * test.
     */
    private BackendServer server;

    /** Records the last outcome a listener receives. */
    static final class Outcome implements SUDOPInitSDKListener, SUDOPAuthListener, SUDOPUninitSDKListener,
            SUDOPGetGameSignatureListener, SUDOPGetGameInformationListener, SUDOPStartGameListener,
            SUDRT.RuntimeCreateListener, SUDRT.JalreLinListener {
        volatile Object value;
        /**
         * Set only by onCreated when startGame builds a game handle; it is separate from value, so
         * a game test can wait on it alone.
         */
        volatile SUDRTGameHandle handle;

        public void onSuccess() { value = "ok"; }
        public void onSuccess(String signature) { value = signature; }
        public void onSuccess(SUDOPGameInformationModel model) { value = model; }
        /**
         * The code is boxed into an Integer, which is why tests compare value with constants such
         * as BackendServer.UNKNOWN_APP or -1.
         */
        public void onFailure(int code, String message) { value = code; }
        public void onGameViewCreated(View gameView) { }
        public void onProgress(int progress) { }
        public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) { handle = gameHandle; }
        public void onSuccess(SUDRT runtime) { value = runtime; }
        public void onSuccess(SUDRTGameCoreHandle coreHandle) { value = coreHandle; }
        public void onFailure(Throwable error) { value = error; }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // This must precede any init, since init begins with the FQS lookup that the first test
        // counts under /op/fqs/v1/.
        SUDGI.getCfg().getAdvancedConfigMap().put("fqs_host", server.baseUrl());
    }

    @After
    public void tearDown() {
        // The uninit outcome is not awaited; the call only leaves the SDK uninitialised before the
        // server goes away and the next test calls init again.
        SUDOP.uninitSDK(new Outcome());
        server.stop();
    }

    /**
     * Returns "ok" on success or the failure code as an Integer; until fails the test if neither
     * arrives within its polling budget.
     */
    private static Object init(String appKey) {
        Outcome outcome = new Outcome();
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, appKey, outcome);
        until(() -> outcome.value != null);
        return outcome.value;
    }

    private static Object auth(String signature) {
        Outcome outcome = new Outcome();
        SUDOP.auth(signature, outcome);
        until(() -> outcome.value != null);
        return outcome.value;
    }

    private static Object signature(String gameId) {
        Outcome outcome = new Outcome();
        SUDOP.getGameSignature(gameId, outcome);
        until(() -> outcome.value != null);
        return outcome.value;
    }

    /**
     * Polls up to 500 rounds. Each round idles the main looper so queued callbacks run, and sleeps
     * 10 ms only when still not done, which gives about 5 s of wall time before the final
     * assertTrue fails the test.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                sleep();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the server to see count requests under path, then lets the replies reach the UI thread. */
    private void awaitRequests(String path, int count) {
        // The exact assertEquals after the wait rejects extra requests: for example, a ping sent
        // twice in one interval would make the count 2 where 1 is expected.
        until(() -> server.count(path) >= count);
        assertEquals(count, server.count(path));
        // Twenty rounds of idling with 10 ms sleeps, about 200 ms, let the HTTP reply arrive and
        // its handler post to the main looper before the test reads the state it changes.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    @Test
    public void initAndAuthThenNewCredentialsReset() {
        assertEquals("ok", init(APP_KEY));
        assertEquals(1, server.count("/op/fqs/v1/"));
        // authUrl comes from the init answer held in the session, so its value shows the server's
        // api config was stored.
        assertEquals("/api/auth", RuntimeManager.getSession().apiCfg.authUrl);
        // the init request is signed and carries no app token yet
        BackendServer.Seen request = server.last("/api/init");
        assertEquals(64, request.header("sud-sdk-signature").length());
        assertNull(request.header("Authorization"));
        // auth sends the app token and stores the user token
        assertEquals("ok", auth("sig-1"));
        assertTrue(server.last("/api/auth").header("Authorization").startsWith("Bearer "));
        assertNotNull(RuntimeManager.authToken);

        // another key drops the session, the user and the FQS lookup; the server refuses that key
        assertEquals(BackendServer.UNKNOWN_APP, init("wrong-key"));
        assertNull(RuntimeManager.getSession());
        assertNull(RuntimeManager.authToken);
        // The wrong key causes a second FQS lookup, because the cached lookup was dropped together
        // with the session.
        assertEquals(2, server.count("/op/fqs/v1/"));
        // a later init is not blocked by the lookup that ended: the cached FQS cluster is used
        assertEquals(BackendServer.UNKNOWN_APP, init("wrong-key"));
        assertEquals(2, server.count("/op/fqs/v1/"));
        assertEquals(3, server.count("/api/init"));

        // An oppo build whose adapter script is not in the assets is refused, not left waiting.
        RuntimeManager.platformType = 1;
        try {
            assertEquals(-1, init(APP_KEY));
        } finally {
            RuntimeManager.platformType = 0;
        }
    }

    @Test
    public void gameSignatureIsVerifiableWithDataKey() throws Exception {
        assertEquals("ok", init(APP_KEY));
        // The signature arrives as a JSON string with game_meta_str and game_signature_hash;
        // verifying it with the session's dataPublicKey ties it to the key the init answer
        // supplied.
        JSONObject signature = new JSONObject((String) signature(GAME_ID));
        assertTrue(RSAUtil.verify(signature.getString("game_meta_str"), signature.getString("game_signature_hash"),
                RuntimeManager.getSession().dataPublicKey));
        // An unknown game id fails with the server's UNKNOWN_GAME code instead of returning a
        // signature string.
        assertEquals(BackendServer.UNKNOWN_GAME, signature("404"));
    }

    @Test
    public void gameInformationFillsModel() {
        assertEquals("ok", init(APP_KEY));
        // Auth precedes getGameInformation here, while the signature test above works with init
        // alone.
        assertEquals("ok", auth("sig-1"));
        Outcome outcome = new Outcome();
        SUDOP.getGameInformation(GAME_ID, outcome);
        until(() -> outcome.value != null);
        SUDOPGameInformationModel model = (SUDOPGameInformationModel) outcome.value;
        assertEquals(GAME_ID, model.gameId);
        assertEquals("Stand-in Stacks", model.gameName);
        assertEquals("1.0.3", model.gameVersion);

        // A fresh Outcome is needed: the first one already holds a value, so until would return at
        // once.
        Outcome unknown = new Outcome();
        SUDOP.getGameInformation("404", unknown);
        until(() -> unknown.value != null);
        assertEquals(BackendServer.UNKNOWN_GAME, unknown.value);
    }

    @Test
    public void tokenRefreshAndPingFollowServerAnswers() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        // Kept so the Authorization header sent after the refresh can be compared with it.
        String firstBearer = server.last("/api/auth").header("Authorization");

        // ping every timer_cfg.ping_interval (60 s), rescheduled on each answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitRequests("/api/ping", 1);
        assertNotNull(server.last("/api/ping").header("sud-sdk-user-token"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitRequests("/api/ping", 2);

        // app token refresh at half of expires_in (7200 s); later calls carry the new token
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        awaitRequests("/api/refresh_token", 1);
        // A successful signature call yields a String, so instanceof checks success; its request
        // then becomes the last /api/game_signature the server saw.
        assertTrue(signature(GAME_ID) instanceof String);
        assertNotEquals(firstBearer, server.last("/api/game_signature").header("Authorization"));
    }

    @Test
    public void expiredTokensRenewAppSessionAndDropUser() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        // The current tokenRefresher.appId is kept so the value after the re-init can be shown to
        // differ.
        String accessToken = RuntimeManager.tokenRefresher.appId;
        // From here on the server refuses the tokens it has issued, so the next ping and the next
        // refresh both fail with the codes named below.
        server.expireTokens();

        // a rejected user token (42021) drops the user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitRequests("/api/ping", 1);
        assertNull(RuntimeManager.authToken);

        // a rejected refresh token (42001) re-inits the SDK, which brings new app tokens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        awaitRequests("/api/refresh_token", 1);
        // The re-init appears as the second /api/init request; the first one came from this test's
        // own init call.
        awaitRequests("/api/init", 2);
        assertNotNull(RuntimeManager.tokenRefresher.appId);
        assertNotEquals(accessToken, RuntimeManager.tokenRefresher.appId);
    }

    @Test
    public void gameRunReportsReachServer() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        Outcome runtime = new Outcome();
        // The runtime is created only after init and auth, because createGameHandle refuses to run
        // without both, as RuntimeBootstrapTest checks.
        SUDOP.createRuntime(RuntimeEnvironment.getApplication(), null, runtime);
        until(() -> runtime.value instanceof SUDRT);
        Bundle core = new Bundle();
        // The engine library path is read from the sud.engine.library system property of the test
        // JVM.
        core.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        Outcome loaded = new Outcome();
        ((SUDRT) runtime.value).loadCore(core, loaded);
        until(() -> loaded.value instanceof SUDRTGameCoreHandle);

        // reaching the playing state sends user_active once; leaving the game reports how long it ran
        Outcome game = new Outcome();
        SUDOP.startGame(GAME_ID, game);
        // State 3 is the one reached after create, start and play, the last transition
        // RuntimeBootstrapTest records.
        until(() -> game.handle != null && game.handle.getGameState() == 3);
        // The run's uuid is what picks this run's reports out of a store that can also hold
        // earlier runs.
        String uuid = ((GameHandleWrapper) game.handle).session.getUuid();
        assertEquals(GAME_ID, reported("user_active", uuid).optString("game_id"));
        // idleFor moves the scheduler clock forward by 5 s before destroy, and the duration
        // asserted below is expected to include that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        game.handle.destroy();
        JSONObject duration = reported("user_duration", uuid);
        assertEquals(GAME_ID, duration.optString("game_id"));
        assertTrue(duration.optLong("duration_ms") >= 5000);
    }

    /** The event the server received with this name from the run with this uuid (stores may hold older runs). */
    private JSONObject reported(String name, String uuid) {
        // A one-element array lets the lambda store its match, because captured locals must be
        // effectively final.
        JSONObject[] found = new JSONObject[1];
        // The whole report list is scanned again on every poll, and the last matching event wins;
        // the run id may be carried as uuid or as session_id.
        until(() -> {
            for (JSONObject event : server.reports) {
                if (name.equals(event.optString("event_name"))
                        && (uuid.equals(event.optString("uuid")) || uuid.equals(event.optString("session_id")))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
