/*
 * The example host app: one Activity that runs a game through SUDOP against the backend whose
 * address it is started with (extra "fqs_host"), and prints one line per step.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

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

import java.util.ArrayList;
import java.util.List;

public class ExampleActivity extends Activity {
    /** The app and game the stand-in server ships (stubs/server/data). */
    static final String APP_ID = "1461564080052506636";
    static final String APP_KEY = "03pNxK2lEXsKiiwrBQ9GbH541Fk2Sfnc";
    static final String GAME_ID = "1468180338417074177";

    /** Every line printed, for the launcher; printed to stdout only with -Dexample=true. */
    static final List<String> LINES = new ArrayList<>();
    boolean done;
    FrameLayout layout;
    SUDOPGameTask task;
    SUDRTGameHandle handle;

    static void say(String line) {
        LINES.add(line);
        if (Boolean.getBoolean("example")) {
            System.out.println("example: " + line);
        }
    }

    void fail(String step, int code, String message) {
        say("FAIL " + step + " code=" + code + " message=" + message);
        done = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new FrameLayout(this);
        setContentView(layout);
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
                say("getGameSignature onSuccess length=" + signature.length());
                startGame();
            }

            public void onFailure(int code, String message) { fail("getGameSignature", code, message); }
        });
    }

    void startGame() {
        task = SUDOP.startGame(GAME_ID, new SUDOPStartGameListener() {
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
                    drive();
                }
            }

            public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) {
                handle = gameHandle;
                say("startGame onCreated codeVersion=" + gameInfo.codeVersion + " orientation=" + gameInfo.deviceOrientation);
            }

            public void onFailure(int code, String message) { fail("startGame", code, message); }
        });
        say("startGame returned " + (task == null ? "null" : "a task"));
    }

    void drive() {
        say("game running state=" + handle.getGameState());
        handle.pause();
        say("pause state=" + handle.getGameState());
        handle.play();
        say("play state=" + handle.getGameState());
        handle.stop("example");
        say("stop state=" + handle.getGameState());
        handle.destroy();
        say("destroy state=" + handle.getGameState());
        SUDOP.uninitSDK(new SUDOPUninitSDKListener() {
            public void onSuccess() { say("uninitSDK onSuccess"); }

            public void onFailure(int code, String message) { fail("uninitSDK", code, message); }
        });
        done = true;
    }
}
