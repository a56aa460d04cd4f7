/*
 * Hosts one mini-game inside a FrameLayout and drives an SUDRTGameHandle through a numbered state
 * machine (0 none, 1 created, 2 load, 3 start). It also forwards host messages into the game
 * script. startGame asks the shared runtime in CoreStateHolder for a handle, using the core loaded
 * earlier, and the handle arrives later through GameHandleCreateListener. The
 * start/play/pause/stop calls only set targetState and try one step of changeGameState. The
 * transitioning flag blocks further steps while one is in flight; within this file only
 * destroyGameInternal clears it. destroyMG and commonGameReload both go through
 * destroyGameInternal, which resets the state fields so that a later startGame begins again from
 * state 0.
 */
package RalnoZa;

import adapter.GameHandleAdapter;
import adapter.RuntimeAdapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import bridge.GameBridge;
import bridge.GameBridgeImpl;

import gameapp.AbstractGameApp;
import gameapp.GameStateListener;

import global.sud.gi.base.ThreadUtils;
import global.sud.gi.core.GameInfo;
import global.sud.gi.core.SUDGI;
import global.sud.gi.core.ISUDFSMMG;
import global.sud.gi.core.ISUDListenerNotifyStateChange;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.SUDRTGameHandle;

import java.nio.ByteBuffer;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameInstance extends AbstractGameApp {
    public static final String TAG = "SUDGI " + GameInstance.class.getSimpleName();
    public final Activity activity;
    public final String instanceId;
    public final String userId;
    public final FrameLayout container;
    public final GameBridge bridge;
    public final AudioManager audioManager;
    /**
     * Null before a handle exists and again after destroyGameInternal. startGame, changeGameState
     * and notifyStateChange all check it before acting.
     */
    public SUDRTGameHandle gameHandle;
    public GameStateListener stateListener;
    public final GameHandleListener gameCallback = new GameHandleListener(this);
    public boolean disableAudioFocus;
    /**
     * Set when startGame sends its asynchronous handle request, so a second startGame made before
     * the handle arrives does not request another one.
     */
    public boolean starting;
    /**
     * Kept so that destroyGameInternal can abandon audio focus with the same listener object that
     * was registered.
     */
    public AudioFocusListener audioFocusListener;
    public final GameEventCallback hostCallback = new GameEventCallback(this);
    /**
     * Once set it never goes back to false. destroyMG tears down only on the first call, and
     * reload, updateCode and state changes all refuse to act afterwards.
     */
    public boolean destroyed = false;
    /**
     * game 状态转换不能同时进行
     */
    public Boolean transitioning = false;
    /**
     * 当前game状态
     */
    public int currentState = 0;
    /**
     * 用户设置的目标状态
     */
    public int targetState = 0;

    @SuppressWarnings("Convert2Lambda")
    public GameInstance(Activity activity, String userId, long gameInstanceId, FrameLayout container, GameBridgeImpl bridge) {
        this.activity = activity;
        this.container = container;
        this.userId = userId;
        // The numeric id is stored as its decimal string, which is the form passed to
        // setGameStartOptions.
        this.instanceId = gameInstanceId + "";
        this.bridge = bridge;
        Context appContext = activity.getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View getGameView() {
        return container;
    }

    @Override
    public void pushAudio(ByteBuffer data, int length) {
    }

    @Override
    public boolean destroyMG() {
        if (!destroyed) {
            destroyed = true;
            destroyGameInternal();
            // 通知宿主游戏被销毁
            if (this.bridge != null) {
                // If the reference yields null, teardown still happens but the host is not told.
                final ISUDFSMMG fsmmg = ((GameBridgeImpl) this.bridge).fsmMGRef.get();
                if (fsmmg != null) {
                    SudLogger.i(TAG, "onGameDestroyed");
                    fsmmg.onGameDestroyed();
                }
            }
        }
        return true;
    }

    @Override
    public void commonGameReload(GameInfo newGameInfo, String newScriptContent) {
        // 游戏没有被销毁才能重建
        if (destroyed) {
            return;
        }
        LogUtils.file("CocosRealSudFSTAPPImpl", "exeCommonGameReload");
        // Reload works because destroyGameInternal sets gameHandle back to null, and startGame
        // refuses to run while a handle exists.
        destroyGameInternal();
        // 重建游戏
        startGame();
    }

    @Override
    public void updateCode(String scriptContent, ISUDListenerNotifyStateChange callback) {
        // A call from a thread other than the main thread is only logged and is still carried out.
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        if (destroyed) {
            if (callback != null) {
                callback.onFailure(-1, "This Game has been destroyed");
            }
            return;
        }
        if (this.bridge != null) {
            ((GameBridgeImpl) this.bridge).scriptCode = scriptContent;
        }
        String msg = "";
        try {
            // This produces a message such as {"ret_code":0,"ret_msg":"success","code":"..."}. If
            // building it throws, msg stays empty, notifyStateChange cannot parse it, and the
            // parse error reaches the callback.
            JSONObject json = new JSONObject();
            json.put("ret_code", 0);
            json.put("ret_msg", "success");
            json.put("code", scriptContent);
            msg = json.toString();
        } catch (Exception e) {
            SudLogger.e(TAG, e.toString());
        }
        notifyStateChange("a2ms-update-code", msg, callback);
    }

    @Override
    public String getGameState(String reserve) {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        if (this.bridge != null) {
            // Returns the cached JSON for key reserve, or "{}" when nothing is cached. With no
            // bridge at all it returns an empty string.
            String result = ((GameBridgeImpl) this.bridge).gameStates.get(reserve);
            if (result == null) {
                return "{}";
            }
            return result;
        }
        return "";
    }

    @Override
    public String getPlayerState(String userId, String reserve) {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        if (this.bridge != null) {
            // playerStates maps a userId to a per-key map. A missing user and a missing key both
            // yield "{}".
            Map<String, String> map = ((GameBridgeImpl) this.bridge).playerStates.get(userId);
            if (map == null) {
                return "{}";
            }
            String result = map.get(reserve);
            if (result == null) {
                return "{}";
            }
            return result;
        }
        return "";
    }

    @Override
    public void notifyStateChange(String state, String dataJson, ISUDListenerNotifyStateChange cb) {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        // Every notification is recorded here first, even when the game is gone and the call then
        // fails.
        if (this.bridge != null) {
            ((GameBridgeImpl) this.bridge).notifiedStates.put(state, dataJson);
        }
        // A handle that is not a GameHandleAdapter has no script delegate to run on, so it is
        // reported the same way as a destroyed game.
        if (gameHandle == null || !(gameHandle instanceof GameHandleAdapter)) {
            if (cb != null) {
                cb.onFailure(-1, "This game has been destroyed");
            }
            return;
        }
        JSONObject result = new JSONObject();
        String error = null;
        try {
            result.put("state", state);
            // dataJson must parse as a JSON object. It is embedded as a nested object rather than
            // a quoted string, so "null" or plain text lands in the catch.
            result.put("dataJson", new JSONObject(dataJson));
        } catch (JSONException e) {
            error = e.toString();
            LogUtils.file("error \u53d1\u9001\u7ed9\u6e38\u620f\u7684\u6d88\u606f\u683c\u5f0f\u9519\u8bef\uff1a" + LogUtils.getErrorInfo(e));
        }
        if (error == null) {
            // For state "s" with data {"a":1}, the game runs
            // _rt.app2MgStateChangedNotify({"state":"s","dataJson":{"a":1}}). NotifyCallback then
            // reports the script outcome to cb.
            String methodName = "app2MgStateChangedNotify";
            LogUtils.file("CocosRealSudFSTAPPImpl","notifyStateChange:" + result.toString());
            ((GameHandleAdapter) gameHandle).delegate.runScript("_rt." + methodName + "(" + result + ")",
                    new NotifyCallback(cb));
        } else {
            if (cb != null) {
                cb.onFailure(-1, error);
            }
        }
    }

    @Override
    public void reloadMG() {
    }

    @Override
    public void startMG() {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        // startMG and pauseMG both target state 2 (load), playMG targets 3 and stopMG targets 1.
        changeGameState(2);
    }

    @Override
    public void playMG() {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        changeGameState(3);
    }

    @Override
    public void pauseMG() {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        changeGameState(2);
    }

    @Override
    public void stopMG() {
        if (!ThreadUtils.checkUIThread()) {
            SudLogger.e(TAG, "Please call on UI or Main thread");
        }
        changeGameState(1);
    }

    @Override
    public void setStateListener(GameStateListener listener) {
        stateListener = listener;
    }

    public void changeGameState(int toState) {
        // The target is stored even when the method returns early, so the most recent request is
        // what a later call works toward.
        targetState = toState;
        // The method returns without acting when destroyed, when there is no handle yet, or while
        // a previous step is still in flight.
        if (destroyed || gameHandle == null || transitioning) {
            return;
        }

        LogUtils.file("CocosRealSudFSTAPPImpl", "_changeGameState success: _currentGameState " + currentState + " to " + toState);
        // Each call performs at most one step from currentState. For example, from 1 toward 3 it
        // calls start(null), and the step from 2 to 3 needs a further call.
        switch (currentState) {
            case 0: // none
                switch (toState) {
                    case 1: // none -> created
                    case 2: // none -> load
                    case 3: // none -> start
                        // From none, every target begins by creating the handle. The start options
                        // are registered under instanceId before create().
                        transitioning = true;
                        // 设置游戏启动参数，其余固定值传默认值就行
                        Bundle launchOptions = new Bundle();
                        launchOptions.putBoolean("rt_runtime_enable_third_script", true);
                        // Points the runtime at a JS entry script inside the runtime assets.
                        launchOptions.putString("rt_game_start_opt_custom_js_entry", "rt-assets:/sud-crt-plugin-ob.js"); // game本身自有js脚本入口
                        gameHandle.setGameStartOptions(instanceId, launchOptions);
                        gameHandle.create();
                        break;
                    default:
                        break;
                }
                break;
            case 1: // created
                switch (toState) {
                    case 0: // created -> none
                        transitioning = true;
                        gameHandle.destroy();
                        break;
                    case 2: // created -> load
                    case 3: // created -> start
                        transitioning = true;
                        gameHandle.start(null);
                        break;
                    default:
                        break;
                }
                break;
            case 2: // load
                switch (toState) {
                    case 3: // load -> start
                        transitioning = true;
                        gameHandle.play();
                        break;
                    case 0: // load -> none
                    case 1: // load -> created
                        // Both none and created are reached from load by stopping. Going on to
                        // none needs a later call from created.
                        transitioning = true;
                        gameHandle.stop(null);
                        break;
                    default:
                        break;
                }
                break;
            case 3: // start
                switch (toState) {
                    case 0: // start -> none
                    case 1: // start -> created
                    case 2: // start -> load
                        // Leaving start always goes through pause first, whatever the final
                        // target.
                        transitioning = true;
                        gameHandle.pause();
                        break;
                    default:
                        break;
                }
                break;
            default:
                // An unknown currentState is only logged, and no step is taken.
                String msg = "_changeGameState fail: _currentGameState " + currentState + " to " + toState;
                LogUtils.e(msg);
                break;
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void startGame() {
        LogUtils.file("CocosRealSudFSTAPPImpl", "_startGame");
        SudLogger.d(TAG, "_startGame");
        // Returns without a request when destroyed, when a handle already exists, or when a
        // request is already pending.
        if (destroyed) {
            return;
        }
        if (this.gameHandle != null || starting) {
            return;
        }
        CoreState coreState = CoreStateHolder.sharedState;
        RuntimeAdapter runtime = coreState.runtime;
        SUDRTGameCoreHandle core = coreState.loadedCore;
        // If the runtime or core is missing, it logs and returns before starting is set, so a
        // later call can try again.
        if (runtime == null || core == null) {
            LogUtils.file("CocosRealSudFSTAPPImpl", "_startGame error runtime:" + runtime + " coreHandle:" + core);
            return;
        }

        // At this point gameHandle is still null, so this only sets targetState to 3.
        playMG();
        // Only the exact string "true" in the host's advanced config disables audio focus. A missing key leaves
        // it enabled.
        this.disableAudioFocus = "true".equals(SUDGI.getCfg().getAdvancedConfigMap().get("disable_audio_focus"));
        LogUtils.file( "CocosRealSudFSTAPPImpl", "_startGame createGameHandle");
        // Set before the asynchronous request. The result is delivered to
        // GameHandleCreateListener.
        starting = true;
        Bundle options = new Bundle();
        options.putString("rt_game_user_id", userId);
        options.putInt("rt_game_view_type", 2);
        runtime.createGameHandle(activity, options, core, new GameHandleCreateListener(this));
    }

    /**
     * Does nothing when there is no handle. Otherwise it destroys the handle, empties the
     * container and resets the state machine to 0 with no step in flight.
     */
    public void destroyGameInternal() {
        LogUtils.file("CocosRealSudFSTAPPImpl", "_destroyMGInternal");
        SudLogger.d(TAG, "_destroyMGInternal");
        if (gameHandle == null) {
            return;
        }
        gameHandle.destroy();
        gameHandle = null;
        container.removeAllViews();
        transitioning = false;
        currentState = 0;
        targetState = 0;
        // Audio focus is abandoned only if a listener was registered, and the field is cleared so
        // this happens once.
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
    }
}
