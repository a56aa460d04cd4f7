/*
 * Puts the running game's view into the start's game view, under the loading view it then
 * removes, and reports the start complete.
 */
package startgame;

import android.view.View;
import android.view.ViewGroup;

public final class GameViewReadyRunnable implements Runnable {
    public final GameHandleCreateHandler handler;
    public final View gameRtView;

    public GameViewReadyRunnable(GameHandleCreateHandler handler, View gameRtView) {
        this.handler = handler;
        this.gameRtView = gameRtView;
    }

    @Override
    public void run() {
        StartGameTask task = handler.task;
        if (task.destroyed || task.gameView == null) {
            return;
        }
        if (gameRtView != null && gameRtView.getParent() == null) {
            task.gameView.addView(gameRtView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (task.loadingView != null) {
            task.gameView.removeView(task.loadingView);
            task.loadingView = null;
        }
        task.started = true;
        task.notifyProgress(100);
    }
}
