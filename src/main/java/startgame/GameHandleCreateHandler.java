/*
 * Completes a game start once the runtime hands back a game handle. It wires the task's request,
 * view and lifecycle listener into the wrapper and sets the start options. It then drives the
 * delegate through create, start and play and posts a UI task with the resulting view. A failure
 * is logged and reported to the task's listener with code -1.
 */
package startgame;

import android.os.Bundle;
import android.view.View;

import app.runtime.wrapper.GameHandleWrapper;

import global.sud.gi.base.ThreadUtils;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGamePathType;

public final class GameHandleCreateHandler implements SUDRT.GameHandleCreateListener {
    public final StartGameTask task;
    public final SUDOPGameInfo gameInfo;

    public GameHandleCreateHandler(StartGameTask task, SUDOPGameInfo gameInfo) {
        this.task = task;
        this.gameInfo = gameInfo;
    }

    @Override
    public void onSuccess(SUDRTGameHandle gameHandle) {
        // The task may have been destroyed while the handle was being created; in that case the
        // handle is destroyed here and not kept.
        if (task.destroyed) {
            gameHandle.destroy();
        } else {
            // A handle of any other type throws ClassCastException at this cast.
            task.wrapper = (GameHandleWrapper) gameHandle;
            SUDOPStartGameListener listener = task.listener;
            if (listener != null) {
                listener.onCreated(gameHandle, gameInfo);
            }
            // The created callback may destroy the task, which destroys the handle and clears the
            // wrapper; the start then goes no further.
            if (task.destroyed) {
                return;
            }

            GameHandleWrapper wrapper = task.wrapper;

            wrapper.viewListener = new GameViewListener(this);
            wrapper.startRequest = task.request;
            wrapper.gameView = task.gameView;
            wrapper.lifecycleListener = task.lifecycleListener;
            Bundle opts = wrapper.startOptions;
            if (opts == null) {
                opts = new Bundle();
            }

            SUDOPGamePathType pathType = task.request.pathType;
            // Only directory starts put the request path into the options, under
            // rt_package_content_path.
            if (pathType != null && pathType == SUDOPGamePathType.DIR) {
                opts.putString("rt_package_content_path", task.request.path);
            }

            // Options are set before the delegate's create, start and play calls, which run in
            // that order.
            task.wrapper.setGameStartOptions(task.request.gameId, opts);
            task.wrapper.delegate.create();
            task.wrapper.delegate.start("");
            task.wrapper.delegate.play();
            View gameRtView = task.wrapper.delegate.getGameView();

            // The game view is not used directly; it is handed to a task posted on the UI thread
            // with a delay of 5.
            ThreadUtils.postDelayedUITask(new GameViewReadyRunnable(this, gameRtView), 5L);
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        String tip = "createGameHandle fail:" + LogUtils.getErrorInfo(throwable);
        SudLogger.e(StartGameTask.TAG, tip);
        LogUtils.file("StartGameProxy", tip);
        SUDOPStartGameListener listener = task.listener;
        if (listener != null) {
            listener.onFailure(-1, "" + throwable);
        }
    }

}
