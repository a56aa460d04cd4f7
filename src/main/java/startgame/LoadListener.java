/*
 * Follows the package load of a start: progress goes to the host between 20 and 90; once the
 * package is in, the game handle is created on the loaded core.
 */
package startgame;

import android.os.Bundle;

import global.sud.op.runtime.core.SUDRTFSMGame;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.model.SUDOPGameInfo;

import meta.GameMeta;

import opcore.RuntimeManager;

public final class LoadListener implements SUDRTFSMGame {
    public final StartGameTask task;

    public LoadListener(StartGameTask task) {
        this.task = task;
    }

    public void onSuccess(SUDOPGameInfo gameInfo, GameMeta gameMeta) {
        if (task.destroyed) {
            return;
        }
        if (gameMeta != null) {
            task.gameMeta = gameMeta;
        }
        task.notifyProgress(90);
        // The game runs for the signed-in user; the wrapper keeps the code version, which its
        // subpackage loads ask the server about.
        Bundle options = new Bundle();
        options.putString("rt_game_user_id", RuntimeManager.userId);
        options.putString("key_op_code_version", gameInfo.codeVersion);
        task.runtime.createGameHandle(task.request.context, options, task.coreHandle,
                new GameHandleCreateHandler(task, gameInfo));
    }

    public void onFailure(int code, String message) {
        SUDOPStartGameListener listener = task.listener;
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    public void onGameLoadingProgress(int stage, int code, int progress) {
        if (!task.destroyed) {
            task.notifyProgress(20 + progress * 70 / 100);
        }
    }
}
