/*
 * Continues a start by game id once the server has given the game's signature: the start then
 * goes on like a signature start, with the signature passed to the package load.
 */
package startgame;

import a0.GameSignature;

import global.sud.op.runtime.core.SUDOP;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;

import meta.GameMeta;

import w.SdkCallback;

public final class GameIdLoadListener implements SdkCallback {
    public final StartGameTask task;

    public GameIdLoadListener(StartGameTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Object result) {
        if (task.destroyed) {
            return;
        }
        GameSignature signature = (GameSignature) result;
        task.signatureHolder = signature;
        try {
            task.gameMeta = GameMeta.parse(signature.metaStr);
        } catch (Exception e) {
            onFailure(-1, "parseSignature fail:" + e);
            return;
        }
        if (task.loadingView != null) {
            task.loadingView.setGameMetaInfo(task.gameMeta);
        }
        SUDOP.createRuntime(task.request.context, null, new RuntimeReadyListener(task));
    }

    @Override
    public void onFailure(int code, String message) {
        SUDOPStartGameListener listener = task.listener;
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
