/*
 * Logs a fatal error the game of one GameInstance reports.
 */
package RalnoZa;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameHandle;

/**
 * Holds the game instance, but onError only reads the static GameInstance.TAG from it.
 */
public final class GameEventCallback implements SUDRTGameHandle.GameFatalErrorListener {
    public final GameInstance gi;

    public GameEventCallback(GameInstance gi) {
        this.gi = gi;
    }

    @Override
    public void onError(String message) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "onGameFatalError:" + message);
        SudLogger.e(GameInstance.TAG, "onGameFatalError:" + message);
    }
}
