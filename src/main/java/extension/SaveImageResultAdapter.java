/*
 * Passes the host's answer to an asynchronous image save back to the game's command.
 */
package extension;

import global.runtime.GameStateSource;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;

public final class SaveImageResultAdapter implements SUDOPWrappedClient.SaveImageTempCallback {
    public final GameStateSource.ResultCallback callback;

    public SaveImageResultAdapter(GameStateSource.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String path) {
        callback.pushResult(path);
        callback.success();
    }

    @Override
    public void onFailure(int code, String message) {
        callback.failure(code + " " + message);
    }
}
