/*
 * Tests the three GI host plug-ins under Robolectric, each test doing the host's own part:
 * CocosCoreManager copies a core folder from the cache into its temp folder and loads it,
 * GamePackageManager installs a package the test writes, and GameInstance runs a game through its
 * states and routes commands to the host listener. The loadCore helper is the first step of all
 * three tests and adds one line to results; installPackage feeds a package through the manager.
 * await, from RuntimeManagersTest, waits for work done off the test thread before each check.
 */
package gihost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static runtime.RuntimeManagersTest.await;

import RalnoZa.CoreStateHolder;
import RalnoZa.GameInstance;

import adapter.GameHandleAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import bridge.GameBridgeImpl;

import common.OperationResult;
import config.ManagerConfig;
import coreutil.CoreUtils;

import engine.EngineRecord;

import global.runtime.GameSystemBase;
import global.sud.gi.core.ISUDFSMMG;
import global.sud.gi.core.ISUDFSMStateHandle;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import jalrelin.CocosCoreManager;

import load.LoadCallback;

import n.GamePackageManager;

import packagecallback.ExtendResultCallback;
import packagecallback.InstallCallback;
import packagedownload.ExtendInfo;

import RenroNia.GameStateWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GI host's plug-ins, with the test doing the host's part: H1 core manager, H2 package manager, H3 game app. */
@RunWith(RobolectricTestRunner.class)
public class GiPluginsTest {
    private Context context;
    /**
     * Outcomes of loadCore and of handleDownloadResult, in the order their callbacks arrive.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The host listener's calls in order: game and player state changes, then destroyed.
     */
    private final List<String> host = new ArrayList<>();
    private ISUDFSMMG fsmMG;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void coreManagerCopiesTheCoreFolderAndLoadsTheCore() throws Exception {
        CocosCoreManager manager = new CocosCoreManager(context, new ManagerConfig());
        File source = new File(context.getCacheDir(), "sud/op/rt/corecache/dynamic_load/" + CoreUtils.getCocosVersion());
        source.mkdirs();
        // An empty core folder must be refused with -10401.
        OperationResult empty = manager.copyAndPrepare();
        assertEquals(-10401, empty.code);

        byte[] library = "engine library".getBytes();
        Files.write(new File(source, "detail.json").toPath(), "[\"detail\"]".getBytes());
        new File(source, "jni/armeabi-v7a").mkdirs();
        Files.write(new File(source, "jni/armeabi-v7a/libsud_runtime.so").toPath(), library);
        // With detail.json and the library in place, copyAndPrepare succeeds and copies both, byte
        // for byte, into coretemp under the files directory.
        assertEquals(0, manager.copyAndPrepare().code);
        File temp = new File(context.getFilesDir(), "sud/op/rt/coretemp/" + CoreUtils.getCocosVersion());
        assertArrayEquals(library, Files.readAllBytes(new File(temp, "jni/armeabi-v7a/libsud_runtime.so").toPath()));
        assertEquals("[\"detail\"]", new String(Files.readAllBytes(new File(temp, "detail.json").toPath())));

        loadCore();
        assertEquals(Arrays.asList("loaded " + CoreUtils.getCocosVersion()), results);
        // Once the core is loaded, the state shared through CoreStateHolder reports core version
        // 3.0.0.16.
        assertEquals("3.0.0.16", CoreStateHolder.sharedState.loadedCore.getCoreVersion());
    }

    @Test
    public void packageManagerInstallsADownloadedPackage() throws Exception {
        loadCore();
        GamePackageManager manager = new GamePackageManager(context, new ManagerConfig());
        // resolvePath puts the path under sud/mgp/csapp in the files directory with the leading
        // slash and the ./ segment gone, as the File equality below requires.
        File download = new File(manager.resolvePath("/1001/./download.sp"));
        assertEquals(new File(context.getFilesDir(), "sud/mgp/csapp/1001/download.sp"), download);
        InstallCallback install = installPackage(manager, download);

        // results.get(0) is the loaded line from loadCore, so the install outcome is at index 1.
        assertEquals("success " + download.getAbsolutePath(), results.get(1));
        // Handling the result empties the download queue and stamps the install's finish time.
        assertTrue(manager.downloadQueue.isEmpty() && install.finishTime > 0);
        SUDRTGamePackageManager runtimePackages = GamePackageManager.getPackageManager();
        // The runtime's package manager now gives, for id 1001, a file holding exactly the bytes
        // written.
        assertArrayEquals("game package".getBytes(), Files.readAllBytes(new File(runtimePackages.getPackagePath("1001")).toPath()));
    }

    /** The host's part of a download: it queues it, hands it to the plug-in and gives the record back. */
    private InstallCallback installPackage(GamePackageManager manager, File download) throws Exception {
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), "game package".getBytes());
        InstallCallback install = new InstallCallback();
        install.path = download.getAbsolutePath();
        manager.downloadQueue.add(install);
        List<Object> records = new ArrayList<>();
        // The record arrives through records::add, and the test waits for it before passing it on.
        manager.processDownloadPackage(download, install, records::add);
        await(() -> !records.isEmpty());
        manager.handleDownloadResult(download.getAbsolutePath(), records.get(0), new ExtendInfo(), new ExtendResultCallback() {
            public void onSuccess(String path, ExtendInfo info) { results.add("success " + path); }
            public void onFailure(int code, String message, ExtendInfo info) { results.add("failure " + code + " " + message); }
        });
        return install;
    }

    @Test
    public void gameInstanceDrivesTheGameAndRoutesCommands() throws Exception {
        loadCore();
        GamePackageManager packages = new GamePackageManager(context, new ManagerConfig());
        installPackage(packages, new File(packages.resolvePath("1001/download.sp")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The host keeps its listener; the bridge holds it weakly.
        fsmMG = new ISUDFSMMG() {
            public void onGameStateChange(ISUDFSMStateHandle handle, String state, String dataJson) {
                host.add("game " + state);
                handle.success("{\"ret_code\":0}");
            }

            public void onPlayerStateChange(ISUDFSMStateHandle handle, String userId, String state, String dataJson) {
                host.add("player " + userId + " " + state);
                handle.success("{\"ret_code\":0}");
            }

            public void onGameDestroyed() {
                host.add("destroyed");
            }
        };
        GameBridgeImpl bridge = new GameBridgeImpl(fsmMG);
        // Game id 1001 matches the package installed just before.
        GameInstance game = new GameInstance(activity, "u1", 1001, container, bridge);
        List<String> states = new ArrayList<>();
        game.setStateListener((from, to) -> states.add(from + ">" + to));

        game.startGame();
        // Each call is followed by a wait for its state, 3 after start, 2 after pause, 3 after
        // play and 1 after stop; stop passes through 2, so the listener sees seven transitions.
        await(() -> game.currentState == 3);
        // Once running, the game has put exactly one view into the container.
        assertEquals(1, container.getChildCount());
        game.pauseMG();
        await(() -> game.currentState == 2);
        game.playMG();
        await(() -> game.currentState == 3);
        game.stopMG();
        await(() -> game.currentState == 1);
        assertEquals(Arrays.asList("0>1", "1>2", "2>3", "3>2", "2>3", "3>2", "2>1"), states);

        // A state notified by the host runs in the game's script.
        game.notifyStateChange("app_state", "{\"a\":1}", null);
        // The notified state reaches the engine as a script call whose second argument wraps state
        // and dataJson.
        List<EngineRecord.Call> scripts = EngineRecord.calls("NativeOnRunScript");
        assertEquals("_rt.app2MgStateChangedNotify({\"state\":\"app_state\",\"dataJson\":{\"a\":1}})", scripts.get(scripts.size() - 1).args[1]);

        // The engine calls the "game" and "player" commands; the host's reply goes back as the result.
        GameSystemBase system = (GameSystemBase) ((GameStateWrapper) ((GameHandleAdapter) game.gameHandle).delegate).delegate;
        // Command 5 is a game state with an empty param, 6 a player state for u2; each argument
        // Bundle comes from command below.
        system.customCommandBridge._callCustomCommand(5, command("game", "", "mg_state", "{\"g\":1}"));
        system.customCommandBridge._callCustomCommand(6, command("player", "u2", "ready", "{\"p\":2}"));
        assertEquals(Arrays.asList("game mg_state", "player u2 ready"), host);
        // The game keeps each command's data, read back by state name, and for a player by user id
        // as well.
        assertEquals("{\"g\":1}", game.getGameState("mg_state"));
        assertEquals("{\"p\":2}", game.getPlayerState("u2", "ready"));
        List<EngineRecord.Call> replies = EngineRecord.calls("NativeOnCallCustomCommandComplete");
        EngineRecord.Call reply = replies.get(replies.size() - 1);
        // The last reply answers command 6 with success and carries the host's reply JSON under
        // key 0.
        assertEquals(6, reply.args[1]);
        assertEquals(true, reply.args[2]);
        assertEquals("{\"ret_code\":0}", ((Bundle) reply.args[3]).getString("0"));

        game.destroyMG();
        // destroyed follows the two command entries in host, and the game view is gone from the
        // container.
        assertEquals("destroyed", host.get(2));
        assertEquals(0, container.getChildCount());
    }

    /**
     * Arguments are keyed 0 to 3 in the order command, param, state, dataJson.
     */
    private static Bundle command(String cmd, String param, String state, String dataJson) {
        Bundle args = new Bundle();
        args.putString("0", cmd);
        args.putString("1", param);
        args.putString("2", state);
        args.putString("3", dataJson);
        return args;
    }

    /** The host's first step: the core manager creates the runtime and loads the core. */
    private void loadCore() {
        new CocosCoreManager(context, new ManagerConfig()).loadCore(0, new LoadCallback() {
            public void onLoaded(String version) { results.add("loaded " + version); }
            public void onError(String message) { results.add("error " + message); }
        });
        // The callback may arrive off the test thread, so the test waits for a line in results
        // before checking that a core is loaded.
        await(() -> !results.isEmpty());
        assertNotNull(CoreStateHolder.sharedState.loadedCore);
    }
}
