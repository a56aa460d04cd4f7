/*
 * The example host app: one Activity that runs a game through SUDOP against the backend whose
 * address it is started with (extra "fqs_host"), then does the GI host's part for the GI plug-ins
 * (core manager, package manager, game app), and prints one line per step.
 */
package example;

import RalnoZa.GameInstance;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import bridge.GameBridgeImpl;

import common.OperationResult;
import config.ManagerConfig;
import coreutil.CoreUtils;

import global.sud.gi.core.ISUDFSMMG;
import global.sud.gi.core.ISUDFSMStateHandle;
import global.sud.gi.core.SUDGI;
import global.sud.op.runtime.core.SUDOP;
import global.sud.op.runtime.core.SUDOPGameTask;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameInformationListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPUninitSDKListener;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

import jalrelin.CocosCoreManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import load.LoadCallback;

import n.GamePackageManager;

import org.json.JSONObject;

import packagecallback.ExtendResultCallback;
import packagecallback.InstallCallback;
import packagedownload.ExtendInfo;

/**
 * Each step starts from the previous step's success callback: initSDK, auth, getGameInformation,
 * getGameSignature, startGame, the handle calls, the core, the package, the game instance, then
 * uninitSDK; a failure calls fail and the chain stops there.
 */
public class ExampleActivity extends Activity {
    /** The app and game the stand-in server ships (stubs/server/data). */
    static final String APP_ID = "100000000000000001";
    static final String APP_KEY = "standin-app-key-0001";
    static final String GAME_ID = "200000000000000001";

    /** Every line printed, for the launcher; printed to stdout only with -Dexample=true. */
    static final List<String> LINES = new ArrayList<>();
    /**
     * The launcher polls done; fail sets it, and uninit sets it once uninitSDK has been called.
     */
    boolean done;
    FrameLayout layout;
    SUDOPGameTask task;
    /**
     * Set in onCreated and read in onProgress, where drive runs only once it is non-null.
     */
    SUDRTGameHandle handle;
    /**
     * The signature from getGameSignature; downloadPackage parses it as JSON to find the package
     * URL.
     */
    String signature;
    /** The bridge keeps the host's listener weakly. */
    ISUDFSMMG fsmMG;
    /**
     * Counts the GameInstance steps next has run: 0 pause, 1 play, 2 stop, then destroy.
     */
    int gameSteps;

    /**
     * LINES is static, so lines of an earlier run remain until the launcher clears it;
     * Boolean.getBoolean reads the system property example.
     */
    static void say(String line) {
        LINES.add(line);
        if (Boolean.getBoolean("example")) {
            System.out.println("example: " + line);
        }
    }

    /**
     * The FAIL line is what the launcher checks for, and done ends its wait; no later step is
     * started.
     */
    void fail(String step, int code, String message) {
        say("FAIL " + step + " code=" + code + " message=" + message);
        done = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);
        // The backend address from the launching intent goes into the GI config map before the
        // first SDK call; with no extra the value put is null.
        SUDGI.getCfg().getAdvancedConfigMap().put("fqs_host", getIntent().getStringExtra("fqs_host"));
        SUDOP.initSDK(this, APP_ID, APP_KEY, new SUDOPInitSDKListener() {
            public void onSuccess() {
                say("initSDK onSuccess");
                auth();
            }

            public void onFailure(int code, String message) { fail("initSDK", code, message); }
        });
    }

    void auth() {
        SUDOP.auth("example-user", new SUDOPAuthListener() {
            public void onSuccess() {
                say("auth onSuccess");
                gameInformation();
            }

            public void onFailure(int code, String message) { fail("auth", code, message); }
        });
    }

    void gameInformation() {
        SUDOP.getGameInformation(GAME_ID, new SUDOPGetGameInformationListener() {
            public void onSuccess(SUDOPGameInformationModel model) {
                say("getGameInformation onSuccess gameId=" + model.gameId + " name=" + model.gameName
                        + " version=" + model.gameVersion);
                gameSignature();
            }

            public void onFailure(int code, String message) { fail("getGameInformation", code, message); }
        });
    }

    void gameSignature() {
        SUDOP.getGameSignature(GAME_ID, new SUDOPGetGameSignatureListener() {
            public void onSuccess(String signature) {
                ExampleActivity.this.signature = signature;
                say("getGameSignature onSuccess length=" + signature.length());
                startGame();
            }

            public void onFailure(int code, String message) { fail("getGameSignature", code, message); }
        });
    }

    void startGame() {
        task = SUDOP.startGame(GAME_ID, new SUDOPStartGameListener() {
            // Starts at -1 so the first value, even 0, is printed; repeats of the same value are
            // not.
            int lastProgress = -1;

            public void onGameViewCreated(View gameView) {
                layout.addView(gameView);
                say("startGame onGameViewCreated " + gameView.getClass().getSimpleName() + " added to layout");
            }

            public void onProgress(int progress) {
                if (progress != lastProgress) {
                    lastProgress = progress;
                    say("startGame onProgress " + progress);
                }
                // 100: the game runs and its view is in the game view
                if (progress == 100 && handle != null) {
                    // drive needs the handle from onCreated; a progress of 100 that comes while
                    // handle is still null drives nothing.
                    drive();
                }
            }

            public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) {
                handle = gameHandle;
                say("startGame onCreated codeVersion=" + gameInfo.codeVersion + " orientation=" + gameInfo.deviceOrientation);
            }

            public void onFailure(int code, String message) { fail("startGame", code, message); }
        });
        // The returned task is logged only as null or not; the game itself goes on through the
        // listener.
        say("startGame returned " + (task == null ? "null" : "a task"));
    }

    void drive() {
        // The handle calls run in the order pause, play, stop, destroy, with the state printed
        // after each, and the GI host part follows.
        say("game running state=" + handle.getGameState());
        handle.pause();
        say("pause state=" + handle.getGameState());
        handle.play();
        say("play state=" + handle.getGameState());
        handle.stop("example");
        say("stop state=" + handle.getGameState());
        handle.destroy();
        say("destroy state=" + handle.getGameState());
        loadCore();
    }

    /** GI host part 1: the core manager prepares the core the host keeps in its cache and loads it. */
    void loadCore() {
        CocosCoreManager cores = new CocosCoreManager(this, new ManagerConfig());
        // the core the host downloaded: here the engine stand-in's library
        File library = new File(getCacheDir(), "sud/op/rt/corecache/dynamic_load/" + CoreUtils.getCocosVersion()
                + "/jni/" + Build.SUPPORTED_ABIS[0] + "/libsud_runtime.so");
        // Files.copy needs the target's parent, so the jni/<abi> directories are created first.
        library.getParentFile().mkdirs();
        try {
            // The source path comes from the system property sud.engine.library; REPLACE_EXISTING
            // lets a later run overwrite the library copied before.
            Files.copy(Paths.get(System.getProperty("sud.engine.library")), library.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            fail("core download", -1, e.toString());
            return;
        }
        // copyAndPrepare works on the core folder just filled; any non-zero code stops the example
        // with that code and message.
        OperationResult prepared = cores.copyAndPrepare();
        if (prepared.code != 0) {
            fail("CocosCoreManager copyAndPrepare", prepared.code, prepared.message);
            return;
        }
        say("CocosCoreManager copyAndPrepare code=0");
        // Success, reported with the loaded version, leads on to the package download.
        cores.loadCore(0, new LoadCallback() {
            public void onLoaded(String version) {
                say("CocosCoreManager loadCore onLoaded version=" + version);
                downloadPackage();
            }

            public void onError(String message) { fail("CocosCoreManager loadCore", -1, message); }
        });
    }

    /** GI host part 2: the host downloads the game package and hands it to the package manager. */
    void downloadPackage() {
        GamePackageManager packages = new GamePackageManager(this, new ManagerConfig());
        // resolvePath gives the path under the manager's own folder, and the download is written
        // there.
        File download = new File(packages.resolvePath(GAME_ID + "/game.zip"));
        // The download runs on its own thread, as Android does not allow network access on the
        // main thread; both outcomes return through runOnUiThread.
        new Thread(() -> {
            try {
                // The signature JSON holds game_meta_str, itself a JSON text, so it is parsed
                // twice; its package_path is the URL read.
                JSONObject meta = new JSONObject(new JSONObject(signature).getString("game_meta_str"));
                download.getParentFile().mkdirs();
                try (InputStream in = new URL(meta.getString("package_path")).openStream()) {
                    Files.copy(in, download.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                runOnUiThread(() -> installPackage(packages, download));
            } catch (Exception e) {
                runOnUiThread(() -> fail("package download", -1, e.toString()));
            }
        }).start();
    }

    void installPackage(GamePackageManager packages, File download) {
        say("package downloaded " + download.length() + " bytes");
        InstallCallback install = new InstallCallback();
        install.path = download.getAbsolutePath();
        // The host queues the install record before handing the file over; the success line prints
        // the queue size after handling.
        packages.downloadQueue.add(install);
        // processDownloadPackage hands back a record, which goes straight to handleDownloadResult
        // with the same path; its success starts the game instance.
        packages.processDownloadPackage(download, install, record -> packages.handleDownloadResult(install.path, record,
                new ExtendInfo(), new ExtendResultCallback() {
                    public void onSuccess(String path, ExtendInfo info) {
                        say("GamePackageManager handleDownloadResult onSuccess " + path.substring(path.indexOf("sud/"))
                                + " queue=" + packages.downloadQueue.size());
                        startGameInstance();
                    }

                    public void onFailure(int code, String message, ExtendInfo info) {
                        fail("GamePackageManager handleDownloadResult", code, message);
                    }
                }));
    }

    /** GI host part 3: the game app plays the game in a container of the layout. */
    void startGameInstance() {
        FrameLayout container = new FrameLayout(this);
        layout.addView(container);
        // Both state handlers answer success with an empty JSON object at once; the field keeps
        // this listener for the whole run.
        fsmMG = new ISUDFSMMG() {
            public void onGameStateChange(ISUDFSMStateHandle handle, String state, String dataJson) { handle.success("{}"); }

            public void onPlayerStateChange(ISUDFSMStateHandle handle, String userId, String state, String dataJson) { handle.success("{}"); }

            public void onGameDestroyed() { say("GameInstance onGameDestroyed"); }
        };
        // the game instance is started under the id of the installed package
        GameInstance game = new GameInstance(this, "example-user", Long.parseLong(GAME_ID), container, new GameBridgeImpl(fsmMG));
        // Each state change is logged, and only reaching targetState moves on to the next step.
        game.setStateListener((from, to) -> {
            say("GameInstance onGameStateChanged " + from + "->" + to);
            // the next step once the state asked for is reached
            if (to == game.targetState) {
                // The next step is posted to the layout rather than run inside the listener, so
                // the state change that called it finishes first.
                layout.post(() -> next(game));
            }
        });
        say("GameInstance startGame");
        game.startGame();
    }

    void next(GameInstance game) {
        // gameSteps is read then increased, so successive calls run pause, play, stop, and from
        // the fourth call on destroy and uninit.
        switch (gameSteps++) {
            case 0:
                say("GameInstance pauseMG");
                game.pauseMG();
                break;
            case 1:
                say("GameInstance playMG");
                game.playMG();
                break;
            case 2:
                say("GameInstance stopMG");
                game.stopMG();
                break;
            default:
                // The destroy result and the container's remaining child count go into one line.
                say("GameInstance destroyMG returned " + game.destroyMG() + " views=" + game.container.getChildCount());
                uninit();
        }
    }

    void uninit() {
        // The uninitSDK result is only logged; done is set right after the call, without waiting
        // for the callback.
        SUDOP.uninitSDK(new SUDOPUninitSDKListener() {
            public void onSuccess() { say("uninitSDK onSuccess"); }

            public void onFailure(int code, String message) { fail("uninitSDK", code, message); }
        });
        done = true;
    }
}
