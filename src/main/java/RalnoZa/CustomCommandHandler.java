/*
 * Routes custom commands from the game runtime to the bridge. Arguments arrive in a Bundle under
 * keys "0" to "3": command, parameter, state name and data JSON. Only the "game" and "player"
 * commands are handled, first by a handler registered for that state name in
 * bridge.commandHandlers, otherwise by bridge.handleCommand. Replies go through a
 * CommandResultCallback tagged with the state, and the runtime callback is then acknowledged.
 */
package RalnoZa;

import android.os.Bundle;

import bridge.GameBridgeImpl;

import gameapp.StateHandler;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.runtime.GameStateSource;

import org.json.JSONException;
import org.json.JSONObject;

import result.ResultBuilder;

/**
 * class:CustomCommandHandler
 * desc : 自定义命令处理
 */
public final class CustomCommandHandler implements GameStateSource.CustomCommandListener {
    public final GameInstance host;

    public CustomCommandHandler(GameInstance host) {
        this.host = host;
    }

    @Override
    public void onCallCustomCommand(GameStateSource.ResultCallback resultCallback, Bundle args) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "onCallCustomCommand :" + args);
        GameInstance instance = this.host;
        if (args != null) {
            // json 字符串参数
            String cmd = args.getString("0");
            String param = args.getString("1");
            String state = args.getString("2");
            String dataJson = args.getString("3");
            // The reply callback carries the state name together with the runtime callback.
            CommandResultCallback sdkResultCB = new CommandResultCallback(state, resultCallback);
            String logString = "handleCmd cmd = " + cmd + ", param = " + param + ", state = " + state + ", dataJson = " + dataJson;
            LogUtils.file( "CocosRealSudFSTAPPImpl", logString);
            SudLogger.d(GameInstance.TAG, logString);
            GameBridgeImpl bridge = (GameBridgeImpl) instance.bridge;
            if (cmd.equals("game") || cmd.equals("player")) {
                // A handler registered for this state name takes precedence over the bridge
                // default.
                final StateHandler customHandle = bridge.commandHandlers.get(state);
                if (customHandle != null) {
                    customHandle.handle(cmd, param, state, dataJson, sdkResultCB);
                } else {
                    bridge.handleCommand(cmd, param, state, dataJson, sdkResultCB);
                }
            } else {
                // don't have this method
                try {
                    // Any other command gets a failure result from ResultBuilder through the same
                    // reply callback. A JSON error there is swallowed, and no reply is sent.
                    sdkResultCB.success(new JSONObject(ResultBuilder.failure("cmd not equals game or player")).toString());
                } catch (JSONException ignore) {
                }
            }
        }
        // Reached for every call, including a null Bundle, once routing has returned.
        resultCallback.success();
    }

    @Override
    public void onCallCustomCommandSync(GameStateSource.ResultCallback callback, Bundle data) {
        // The synchronous variant only logs its arguments and never calls callback.
        String msg = "onCallCustomCommandSync :" + data;
        LogUtils.d(msg);
        LogUtils.file(msg);
    }
}
