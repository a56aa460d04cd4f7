/*
 * The game handle's state listener of one GameInstance. Each reached state ends the step in
 * flight: transitioning is cleared, currentState set, the host's listener told, and the next step
 * toward targetState taken. A failed step only clears transitioning, so the next call tries again.
 */
package RalnoZa;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameHandle;

public final class GameHandleListener implements SUDRTGameHandle.GameStateChangeListener {
    public final GameInstance gi;

    public GameHandleListener(GameInstance gi) {
        this.gi = gi;
    }

    @Override
    public void preStateChange(int from, int to) {
    }

    @Override
    public void onStateChanged(int from, int to) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "onStateChanged " + from + " to " + to);
        gi.transitioning = false;
        gi.currentState = to;
        if (gi.stateListener != null) {
            gi.stateListener.onGameStateChanged(from, to);
        }
        gi.changeGameState(gi.targetState);
    }

    @Override
    public void onFailure(int from, int to, Throwable error) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "onStateChanged fail " + from + " to " + to + ":" + LogUtils.getErrorInfo(error));
        SudLogger.e(GameInstance.TAG, "game state " + from + " to " + to + " fail:" + error);
        gi.transitioning = false;
    }
}
