/*
 * The reply handle of one "game"/"player" command: the reply JSON is pushed as the command's
 * result, which CustomCommandHandler then completes.
 */
package RalnoZa;

import global.runtime.GameStateSource;
import global.sud.gi.core.ISUDFSMStateHandle;
import global.sud.logger.LogUtils;

public final class CommandResultCallback implements ISUDFSMStateHandle {
    public final String state;
    public final GameStateSource.ResultCallback callback;

    public CommandResultCallback(String state, GameStateSource.ResultCallback callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public void success(String dataJson) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "state " + state + " success:" + dataJson);
        callback.pushResult(dataJson);
    }

    @Override
    public void failure(String dataJson) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "state " + state + " failure:" + dataJson);
        callback.pushResult(dataJson);
    }
}
