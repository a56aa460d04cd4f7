/*
 * End-to-end Robolectric tests of the SUDOP host API against a BackendServer started for each test
 * and the engine library named by the sud.engine.library system property. setUp points the SDK's
 * fqs_host setting at the server, records the current nativeCreate count and resets bootstrap
 * state; tearDown uninitializes and stops the server. Work finishes on background threads and the
 * main looper, so tests wait through until(), which polls a condition. ready() chains initSDK,
 * auth, createRuntime and loadCore, each started after the previous listener answered. Assertions
 * read the Calls listener's ordered record, the server's per-path request counts and the engine's
 * recorded native calls.
 */
package global.sud.op.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import RenroNia.GameStateWrapper;
import adapter.GameHandleAdapter;
import app.runtime.wrapper.GameHandleWrapper;

import engine.EngineRecord;

import global.runtime.CustomCommandBridge;
import global.runtime.GameSystemBase;
import global.sud.gi.core.SUDGI;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPUninitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGamePackageParams;
import global.sud.op.runtime.core.model.SUDOPGamePathType;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;
import global.sud.op.runtime.core.wrapped.SUDOPSaveImageTempParams;
import global.sud.op.runtime.core.wrapped.SUDOPVideoParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import loader.GamePackageTask;

import meta.GameMeta;

import opcore.RuntimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import runtime.RuntimeBootstrapTest;

import standin.BackendServer;

import z0.IndexedPluginCallback;
import z0.InstallRequest;
import z0.InstallerHolder;
import z0.PluginManager;
import z0.PluginManagerHolder;
import z0.ProgressState;

/**
 * The host API (SUDOP) end to end against the stand-in backend and the engine stand-in: its own
 * checks for init, auth and uninit, and starting a game by id, signature and directory with the
 * package load, subpackages and the wrapped client commands behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class SUDOPTest {
    /**
     * Fixed credentials and game id used across the tests; GAME_ID also forms the server file
     * paths checked below.
     */
    private static final String APP_ID = "100000000000000001";
    private static final String APP_KEY = "standin-app-key-0001";
    private static final String GAME_ID = "200000000000000001";

    /**
     * Started in setUp and stopped in tearDown, so request counts start fresh for each test.
     */
    private BackendServer server;
    /**
     * The engine's nativeCreate record is read as a baseline here, so a test counts only the
     * creates it made itself.
     */
    private int createsBefore;

    /** Everything a listener of SUDOP is told, in order. */
    static class Calls implements SUDOPInitSDKListener, SUDOPAuthListener, SUDOPUninitSDKListener,
            SUDOPStartGameListener, SUDRTFSMGame, SUDRT.RuntimeCreateListener, SUDRT.JalreLinListener {
        /**
         * Callbacks in arrival order: successes as "ok", failures as their integer code, and other
         * results as the objects passed in.
         */
        final List<Object> seen = new ArrayList<>();
        /**
         * Collects values from both onProgress and onGameLoadingProgress in one list.
         */
        final List<Integer> progress = new ArrayList<>();
        /**
         * Set by onCreated; tests poll it to know a game handle exists.
         */
        SUDRTGameHandle handle;
        /**
         * Set by onSuccess(SUDRT), which ready() waits on before loading the core.
         */
        SUDRT runtime;

        public void onSuccess() { seen.add("ok"); }
        /**
         * Only the code is kept, so tests compare entries with integers such as -10103.
         */
        public void onFailure(int code, String message) { seen.add(code); }
        public void onGameViewCreated(View gameView) { seen.add(gameView); }
        public void onProgress(int value) { progress.add(value); }
        public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) { handle = gameHandle; seen.add(gameInfo); }
        public void onSuccess(SUDOPGameInfo gameInfo, GameMeta gameMeta) { seen.add(gameMeta); }
        public void onGameLoadingProgress(int stage, int code, int value) { progress.add(value); }
        public void onSuccess(SUDRT sudrt) { runtime = sudrt; seen.add(sudrt); }
        public void onSuccess(SUDRTGameCoreHandle coreHandle) { seen.add(coreHandle); }
        public void onFailure(Throwable error) { seen.add(error); }

        /**
         * Returns null when nothing was seen yet, so polling conditions can call it before any
         * callback.
         */
        Object last() { return seen.isEmpty() ? null : seen.get(seen.size() - 1); }
    }

    /** The host's wrapped client: keeps what the game asked of it. */
    static final class Client implements SUDOPWrappedClient {
        /**
         * Parameters in the order the game asked for them, which lets tests index into the list.
         */
        final List<Object> asked = new ArrayList<>();

        public void saveImageTemp(SaveImageTempCallback callback, SUDOPSaveImageTempParams params) {
            asked.add(params);
            // The answer is built from the parameters, so width 2, height 1 and file type png give
            // /tmp/image-2x1.png.
            callback.onSuccess("/tmp/image-" + params.width + "x" + params.height + "." + params.fileType);
        }

        public String saveImageTempSync(SUDOPSaveImageTempParams params) {
            asked.add(params);
            return "/tmp/sync." + params.fileType;
        }

        public void createVideo(SUDOPVideoParams params) { asked.add(params); }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SUDGI.getCfg().getAdvancedConfigMap().put("fqs_host", server.baseUrl());
        createsBefore = EngineRecord.calls("nativeCreate").size();
        // Resets bootstrap state so each test starts from an uninitialized SDK.
        RuntimeBootstrapTest.reset();
    }

    @After
    public void tearDown() {
        // Uninit runs even after a failed test, so the next test's init is not treated as a
        // repeat.
        SUDOP.uninitSDK(new Calls());
        server.stop();
    }

    /**
     * Polls for up to 1000 rounds, each advancing the main looper by 10 ms and, if still not done,
     * sleeping 10 ms of real time for background threads. That is about 10 seconds at most before
     * asserting the condition.
     */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The sleep is skipped once the looper step has already met the condition.
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** initSDK, auth, createRuntime, and the in-app core loaded with the engine stand-in's library. */
    private SUDRT ready() {
        Calls calls = new Calls();
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        // Each wait counts entries: init adds the first, auth the second, createRuntime the third
        // with the runtime, and loadCore the fourth.
        until(() -> calls.seen.size() == 1);
        SUDOP.auth("sig-1", calls);
        until(() -> calls.seen.size() == 2);
        SUDOP.createRuntime(RuntimeEnvironment.getApplication(), null, calls);
        until(() -> calls.runtime != null);
        Bundle core = new Bundle();
        // The core is loaded from the engine library path given as a system property.
        core.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        calls.runtime.loadCore(core, calls);
        until(() -> calls.seen.size() == 4);
        // Entry 1 is the auth result, so "ok" here means auth succeeded.
        assertEquals("ok", calls.seen.get(1));
        assertTrue(calls.last() instanceof SUDRTGameCoreHandle);
        return calls.runtime;
    }

    /** The engine's game handle inside the SDK's wrapper. */
    private static GameSystemBase engineHandle(SUDRTGameHandle handle) {
        // Unwraps three layers, wrapper to adapter to state wrapper, to reach the engine's
        // GameSystemBase; a change in wrapping breaks these casts.
        GameHandleAdapter adapter = (GameHandleAdapter) ((GameHandleWrapper) handle).delegate;
        return (GameSystemBase) ((GameStateWrapper) adapter.delegate).delegate;
    }

    private void started(Calls calls) {
        // Started means a handle exists and progress reached 100.
        until(() -> calls.handle != null && calls.progress.contains(100));
        // The game view is the first thing reported to the listener.
        assertTrue(calls.seen.get(0) instanceof View);
        assertEquals(3, calls.handle.getGameState());
        // Exactly one new nativeCreate since setUp, so the start created the game once.
        assertEquals(createsBefore + 1, EngineRecord.calls("nativeCreate").size());
    }

    @Test
    public void sdkChecksThreadArgumentsRepeatsAndUninit() throws Exception {
        Calls calls = new Calls();
        // Init from a background thread is expected to fail with -1, as entry 0 shows.
        Executors.newSingleThreadExecutor().submit(() -> SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls)).get();
        // An empty app key is refused with -10104.
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, "", calls);
        // Auth before any successful init is refused with -10103.
        SUDOP.auth("sig-1", calls);
        assertEquals(-1, calls.seen.get(0));
        assertEquals(-10104, calls.seen.get(1));
        assertEquals(-10103, calls.seen.get(2));

        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        // Four entries: the three failures above plus the successful init.
        until(() -> calls.seen.size() == 4);
        // a repeat init with the same credentials answers at once, without another init call
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        assertEquals("ok", calls.last());
        // The repeat init answered "ok" at once without a second request to /api/init.
        assertEquals(1, server.count("/api/init"));

        SUDOP.auth("sig-1", calls);
        // Auth adds the sixth entry.
        until(() -> calls.seen.size() == 6);
        // the same signature is a cache hit
        SUDOP.auth("sig-1", calls);
        // The cached auth answers synchronously as entry 7, with still one /api/auth request.
        assertEquals(7, calls.seen.size());
        assertEquals(1, server.count("/api/auth"));

        SUDOP.uninitSDK(calls);
        assertEquals("ok", calls.last());
        // Uninit clears the session, after which auth fails again with -10103.
        assertNull(RuntimeManager.getSession());
        SUDOP.auth("sig-1", calls);
        assertEquals(-10103, calls.last());
    }

    @Test
    public void startGameByIdLoadsPackageAndPlays() {
        Calls empty = new Calls();
        // An empty game id returns no task and reports -1.
        assertNull(SUDOP.startGame("", empty));
        assertEquals(-1, empty.last());

        ready();
        Calls calls = new Calls();
        assertNotNull(SUDOP.startGame(GAME_ID, calls));
        started(calls);
        // Progress includes the intermediate value 10 as well as 100.
        assertTrue(calls.progress.contains(10));
        assertEquals(1, server.count("/files/" + GAME_ID + "/game.zip"));
        // Entry 1 is the game info from onCreated, since entry 0 is the view.
        assertEquals("landscape", ((SUDOPGameInfo) calls.seen.get(1)).deviceOrientation);

        // A second start of the same code version uses the installed package and plugin.
        int downloads = server.count("/files/");
        // The first game is destroyed before starting the same game again.
        calls.handle.destroy();
        Calls again = new Calls();
        SUDOP.startGame(GAME_ID, again);
        until(() -> again.handle != null && again.progress.contains(100));
        // No new file downloads: the second start reused the installed package and plugin.
        assertEquals(downloads, server.count("/files/"));
    }

    @Test
    public void startCancelledFromOnCreatedStopsThere() {
        ready();
        // A one-element array lets the anonymous listener reach the task assigned after it is
        // built.
        SUDOPGameTask[] task = new SUDOPGameTask[1];
        Calls calls = new Calls() {
            public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) {
                super.onCreated(gameHandle, gameInfo);
                // Destroys the task from inside onCreated to cancel the start at that point.
                task[0].destroy();
            }
        };
        task[0] = SUDOP.startGame(GAME_ID, calls);
        until(() -> calls.handle != null);
        // The handle stays in state 0, so the start went no further.
        assertEquals(0, calls.handle.getGameState());
        // the start stops there, and the runtime does not take the created handle for a failure
        assertTrue(ShadowLog.getLogsForTag("rt_game_runtime").stream().noneMatch(l -> l.msg.equals("createGameHandle failed")));
    }

    /**
     * Fetches a signature for GAME_ID; failures are ignored, so until() fails on its timeout
     * instead.
     */
    private String signature() {
        String[] signature = new String[1];
        SUDOP.getGameSignature(GAME_ID, new SUDOPGetGameSignatureListener() {
            public void onSuccess(String value) { signature[0] = value; }
            public void onFailure(int code, String message) { }
        });
        until(() -> signature[0] != null);
        return signature[0];
    }

    @Test
    public void startGameBySignature() {
        ready();
        Calls calls = new Calls();
        assertNotNull(SUDOP.startGameBySignature(signature(), calls));
        started(calls);
        // One /api/game_signature request covers both fetching the signature and starting with it.
        assertEquals(1, server.count("/api/game_signature"));
    }

    @Test
    public void startProgressNeverGoesBackWhenTheLoadFails() {
        ready();
        String signature = signature();
        // the package cannot be fetched: the load fails after the host was told 20
        server.stop();
        Calls calls = new Calls();
        assertNotNull(SUDOP.startGameBySignature(signature, calls));
        // Waits for a failure code as the last entry, meaning the load gave up.
        until(() -> calls.last() instanceof Integer);
        // Comparing the progress list with a sorted copy checks that it never decreased.
        List<Integer> sorted = new ArrayList<>(calls.progress);
        Collections.sort(sorted);
        assertEquals(sorted, calls.progress);
    }

    @Test
    public void startGameByDirectoryPath() throws Exception {
        ready();
        // A directory in the app's files holding a game.js file serves as the unpacked game.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stacks");
        dir.mkdirs();
        Files.write(new File(dir, "game.js").toPath(), "main()".getBytes(StandardCharsets.UTF_8));
        SUDOPGamePackageParams params = new SUDOPGamePackageParams();
        params.appGameID = GAME_ID;
        params.version = "103";
        Calls calls = new Calls();
        assertNotNull(SUDOP.startGameByDirectoryPath(dir.getPath(), params, calls));
        started(calls);
        // The create at index createsBefore is this test's; args[1] holds the environment as
        // alternating key and value strings.
        String[] env = (String[]) EngineRecord.calls("nativeCreate").get(createsBefore).args[1];
        List<String> values = Arrays.asList(env);
        // The value after the package-dir key is the directory passed in.
        assertEquals(dir.getPath(), values.get(values.indexOf("_rt_game_env_app_package_dir") + 1));
        // Starting from a directory downloads no files.
        assertEquals(0, server.count("/files/"));
    }

    @Test
    public void loadPackageDownloadsAndInstalls() {
        SUDRT runtime = ready();
        SUDRTLoadGameParams params = new SUDRTLoadGameParams();
        params.context = RuntimeEnvironment.getApplication();
        // The user id comes from the runtime manager, which ready() has set up.
        params.userId = RuntimeManager.userId;
        // a signature load without the game id is refused, and the next load still runs
        params.path = signature();
        params.pathType = SUDOPGamePathType.SIGNATURE;
        Calls refused = new Calls();
        assertNotNull(runtime.loadPackage(params, refused));
        // The refused load still returns a task but reports -1 at once.
        assertEquals(-1, refused.last());
        // so is an install queued without a package path, and the next install still runs
        List<Object> failed = new ArrayList<>();
        // The installer is locked while a request is queued and the next install started.
        synchronized (InstallerHolder.installer) {
            // An empty bundle gives neither package path nor game id.
            InstallerHolder.installer.queue.add(new InstallRequest(InstallerHolder.installer, new Bundle(),
                    new SUDRTGamePackageManager.PackageInstallListener() {
                        public void onInstallStart() { }
                        public void onInstallProgress(float progress) { }
                        public void onInstallSuccess() { failed.add("ok"); }
                        public void onInstallFailure(Throwable e) { failed.add(e.getMessage()); }
                    }));
            InstallerHolder.installer.installNext();
        }
        // The only entry is the failure message, so the listener never saw success.
        assertEquals(Arrays.asList("packagePath And gameId cannot be empty"), failed);
        params.gameId = GAME_ID;
        params.pathType = SUDOPGamePathType.GAME_ID;
        Calls calls = new Calls();
        assertNotNull(runtime.loadPackage(params, calls));
        // The successful load ends with the game meta as the last entry.
        until(() -> calls.last() instanceof GameMeta);
        assertEquals("103", ((GameMeta) calls.last()).codeVersion);
        assertTrue(calls.progress.contains(40));
        // The last progress value is 100.
        assertEquals(100, (int) calls.progress.get(calls.progress.size() - 1));
        SUDRTGamePackageManager packages = (SUDRTGamePackageManager) runtime.getManager("rt_manager_game_package", null);
        // The package manager's path for the game points to an existing file.
        assertTrue(new File(packages.getPackagePath(GAME_ID)).isFile());
        // the plugin the package's manifest lists is installed through the plugin manager
        SUDRTGamePluginManager plugins = (SUDRTGamePluginManager) runtime.getManager("rt_manager_plugin", null);
        Bundle plugin = new Bundle();
        plugin.putString("provider", "standin-engine");
        plugin.putString("version", "1");
        // The plugin listed in the package manifest is known to the plugin manager by provider and
        // version.
        assertNotNull(plugins.getPluginInfo(plugin));
    }

    @Test
    public void pluginsQueuedTogetherAreLoadedOnceEach() {
        ready();
        SUDRTLoadGameParams params = new SUDRTLoadGameParams();
        params.gameId = GAME_ID;
        // An owner task with two plugin states and two pending plugins;
        // IndexedPluginCallback(owner, i) reports into slot i.
        GamePackageTask owner = new GamePackageTask(params, null);
        owner.pluginStates = new ArrayList<>(Arrays.asList(new ProgressState(), new ProgressState()));
        owner.pendingPlugins = new AtomicInteger(2);
        PluginManager plugins = PluginManagerHolder.pluginManager;
        for (int i = 0; i < 2; i++) {
            Bundle plugin = new Bundle();
            plugin.putString("provider", "standin-engine");
            plugin.putString("version", "1");
            // Both requests name the same provider, version and URL, so they are queued together.
            plugins.loadPlugin(plugin, server.baseUrl() + "/files/plugin/1/standin-engine.zip", new IndexedPluginCallback(owner, i));
        }
        // Waits until the plugin manager's pending queue is empty.
        until(() -> plugins.pendingPlugins.isEmpty());
        // A further 500 ms of waiting gives any duplicate callback time to arrive before the count
        // is checked.
        long settled = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > settled);
        // each plugin reported installed once
        assertEquals(0, owner.pendingPlugins.get());
    }

    @Test
    public void subpackageRequestedByEngineIsDownloadedAndInstalled() {
        SUDRT runtime = ready();
        Calls calls = new Calls();
        SUDOP.startGame(GAME_ID, calls);
        started(calls);
        // Baseline of subpackage success callbacks, since earlier ones may be recorded.
        int answered = EngineRecord.calls("nativeOnLoadSubpackageSuccess").size();
        // Asks for the subpackage as the engine would, by name and root path.
        engineHandle(calls.handle).subpackageLoader._loadSubpackage("levels", "levels/");
        until(() -> EngineRecord.calls("nativeOnLoadSubpackageSuccess").size() == answered + 1);
        // One subpackage-list request and one download of levels.zip.
        assertEquals(1, server.count("/api/get_game_subpackages"));
        assertEquals(1, server.count("/files/" + GAME_ID + "/levels.zip"));
        SUDRTGamePackageManager packages = (SUDRTGamePackageManager) runtime.getManager("rt_manager_game_package", null);
        // The installed subpackage file sits beside the game package as levels.sp.
        File levels = new File(new File(packages.getPackagePath(GAME_ID)).getParentFile(), "levels.sp");
        assertTrue(levels.isFile());
        // the engine is told the subpackage's own file
        assertEquals(levels.getPath(), EngineRecord.calls("nativeOnLoadSubpackageSuccess").get(answered).args[3]);
    }

    @Test
    public void wrappedClientGetsSaveImageAndVideoCommands() {
        ready();
        Calls calls = new Calls();
        SUDOP.startGame(GAME_ID, calls);
        started(calls);
        Client client = new Client();
        // The client is registered for this game handle, so the handle's custom commands reach it.
        SUDOP.registerWrappedClient(calls.handle, client);
        CustomCommandBridge bridge = engineHandle(calls.handle).customCommandBridge;

        Bundle save = new Bundle();
        // Key 0 names the command, 1 holds the bytes, 2 the width, 3 the height and 4 the file
        // type; width 2 and height 1 give the 2x1 path asserted below.
        save.putString("0", "rt-save-image-temp");
        save.putByteArray("1", new byte[] {1, 2, 3});
        save.putLong("2", 2);
        save.putLong("3", 1);
        save.putString("4", "png");
        // 41 is the callback id; the completion echoes it in args[1] and carries the path under
        // key 0 of args[3].
        bridge._callCustomCommand(41, save);
        until(() -> client.asked.size() == 1);
        EngineRecord.Call done = EngineRecord.calls("NativeOnCallCustomCommandComplete").get(0);
        assertEquals(41, done.args[1]);
        assertEquals("/tmp/image-2x1.png", ((Bundle) done.args[3]).getString("0"));
        Bundle result = new Bundle();
        // The sync variant writes the client's answer into the result bundle under key 0.
        bridge._callCustomCommandSync(save, result);
        assertEquals("/tmp/sync.png", result.getString("0"));

        Bundle video = new Bundle();
        video.putString("0", "sud-video-create");
        // Key 1 becomes the instance id and key 4 the width of the video parameters.
        video.putLong("1", 7);
        video.putLong("4", 320);
        bridge._callCustomCommand(42, video);
        // Index 2, because the async and sync saves were asked first.
        SUDOPVideoParams params = (SUDOPVideoParams) client.asked.get(2);
        assertEquals(7, params.instanceId);
        assertEquals(320, params.width);
        // The runtime supplies a video view in the parameters it hands to the client.
        assertNotNull(params.videoView);
    }
}
