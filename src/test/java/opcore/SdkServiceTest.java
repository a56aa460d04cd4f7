package opcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import global.sud.base.utils.RSAUtil;
import global.sud.base.utils.Utils;
import global.sud.gi.core.SUDGI;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameInformationListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

import j0.AuthRequest;
import j0.InfoRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.SdkSettings;
import standin.BackendServer;
import z0.UserDurationTracker;

/**
 * The SDK service jobs (initSDK, auth, game signature, game information, token refresh, user ping,
 * run reports) against the stand-in backend, through the calls SUDOP makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServiceTest {
    private static final String APP_ID = "1461564080052506636";
    private static final String APP_KEY = "03pNxK2lEXsKiiwrBQ9GbH541Fk2Sfnc";
    private static final String GAME_ID = "1468180338417074177";

    private BackendServer server;

    /** Records the one outcome a listener receives. */
    static final class Outcome implements SUDOPInitSDKListener, SUDOPAuthListener,
            SUDOPGetGameSignatureListener, SUDOPGetGameInformationListener {
        volatile Object value;

        public void onSuccess() { value = "ok"; }
        public void onSuccess(String signature) { value = signature; }
        public void onSuccess(SUDOPGameInformationModel model) { value = model; }
        public void onFailure(int code, String message) { value = code; }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SUDGI.getCfg().getAdvancedConfigMap().put("fqs_host", server.baseUrl());
        Utils.initContext(RuntimeEnvironment.getApplication());
        RuntimeManager.reset();
    }

    @After
    public void tearDown() {
        RuntimeManager.reset();
        server.stop();
    }

    /** What SUDOP.initSDK does once its checks have passed and no session exists. */
    private Object init(String appKey) {
        SdkSettings.appId = APP_ID;
        SdkSettings.appKey = appKey;
        RuntimeManager.appId = APP_ID;
        RuntimeManager.appKey = appKey;
        Outcome outcome = new Outcome();
        RuntimeManager.service.registerInitListener(APP_ID, appKey, false, new InitSdkCallback(outcome));
        return await(outcome);
    }

    /** What SUDOP.auth does on a cache miss. */
    private Object auth(String signature) {
        Outcome outcome = new Outcome();
        RuntimeManager.userSignature = signature;
        RuntimeManager.service.getAuthAsync(signature, new AuthRequest(signature, outcome));
        return await(outcome);
    }

    private static Object await(Outcome outcome) {
        for (int i = 0; i < 500 && outcome.value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (outcome.value == null) {
                sleep();
            }
        }
        return outcome.value;
    }

    private void awaitRequests(String path, int count) {
        for (int i = 0; i < 500 && server.count(path) < count; i++) {
            sleep();
        }
        assertEquals(count, server.count(path));
        // let the reply reach the UI thread
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void initSdkLooksUpDomainThenInitsAndSetsSession() {
        // the server refuses a wrong key
        assertEquals(BackendServer.UNKNOWN_APP, init("wrong-key"));
        assertNull(RuntimeManager.getSession());
        // the next init after that round is not blocked: the cached FQS cluster is used
        assertEquals("ok", init(APP_KEY));
        assertEquals(1, server.count("/op/fqs/v1/"));
        assertEquals(2, server.count("/api/init"));
        assertNotNull(RuntimeManager.getSession());
        assertEquals("/api/auth", RuntimeManager.getSession().apiCfg.authUrl);
        // the init request is signed and carries no app token yet
        BackendServer.Seen request = server.last("/api/init");
        assertEquals(64, request.header("sud-sdk-signature").length());
        assertNull(request.header("Authorization"));
    }

    @Test
    public void authStoresUserTokenAndNeedsInit() {
        Outcome early = new Outcome();
        RuntimeManager.service.getAuthAsync("sig-1", new AuthRequest("sig-1", early));
        assertEquals(-10103, early.value);

        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        assertNotNull(RuntimeManager.authToken);
        assertTrue(server.last("/api/auth").header("Authorization").startsWith("Bearer "));
    }

    @Test
    public void gameSignatureIsVerifiableWithDataKey() throws Exception {
        assertEquals("ok", init(APP_KEY));
        Outcome outcome = new Outcome();
        RuntimeManager.service.getSignatureAsync(GAME_ID, new SignatureCallback(outcome));
        JSONObject signature = new JSONObject((String) await(outcome));
        assertTrue(RSAUtil.verify(signature.getString("game_meta_str"), signature.getString("game_signature_hash"),
                RuntimeManager.getSession().dataPublicKey));

        Outcome unknown = new Outcome();
        RuntimeManager.service.getSignatureAsync("404", new SignatureCallback(unknown));
        assertEquals(BackendServer.UNKNOWN_GAME, await(unknown));
    }

    @Test
    public void gameInformationFillsModel() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        Outcome outcome = new Outcome();
        RuntimeManager.service.getGameInformationAsync(GAME_ID, new InfoRequest(outcome));
        SUDOPGameInformationModel model = (SUDOPGameInformationModel) await(outcome);
        assertEquals(GAME_ID, model.gameId);
        assertEquals("Ludo", model.gameName);
        assertEquals("1.0.3", model.gameVersion);

        Outcome unknown = new Outcome();
        RuntimeManager.service.getGameInformationAsync("404", new InfoRequest(unknown));
        assertEquals(BackendServer.UNKNOWN_GAME, await(unknown));
    }

    @Test
    public void tokenRefreshPingAndReportsReachServer() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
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
        Outcome outcome = new Outcome();
        RuntimeManager.service.getSignatureAsync(GAME_ID, new SignatureCallback(outcome));
        assertTrue(await(outcome) instanceof String);
        assertNotEquals(firstBearer, server.last("/api/game_signature").header("Authorization"));

        // a run's user_duration report reaches the report endpoint
        UserDurationTracker tracker = new UserDurationTracker(RuntimeManager.getSession());
        tracker.reportKey = GAME_ID;
        tracker.shouldReport = true;
        tracker.running = true;
        tracker.stopwatch.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tracker.stopTimer();
        awaitRequests("/api/report", 1);
        JSONObject event = server.reports.get(0);
        assertEquals("user_duration", event.optString("event_name"));
        assertEquals(GAME_ID, event.optString("game_id"));
        assertEquals(5000, event.optLong("duration_ms"));
    }

    @Test
    public void expiredTokensRenewAppSessionAndDropUser() {
        assertEquals("ok", init(APP_KEY));
        assertEquals("ok", auth("sig-1"));
        String accessToken = RuntimeManager.tokenRefresher.appId;
        server.expireTokens();

        // a rejected user token (42021) drops the user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitRequests("/api/ping", 1);
        assertNull(RuntimeManager.authToken);

        // a rejected refresh token (42001) re-inits the SDK, which brings new app tokens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        awaitRequests("/api/refresh_token", 1);
        awaitRequests("/api/init", 2);
        assertNotNull(RuntimeManager.tokenRefresher.appId);
        assertNotEquals(accessToken, RuntimeManager.tokenRefresher.appId);
    }
}
