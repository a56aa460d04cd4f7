/*
 * Carries the end of an init round to the host's listener. On success the session is already
 * stored (RuntimeHttpService.onInitSdkDone); the run reports take its channel, and the app token
 * refresh starts over from its tokens.
 */
package opcore;

import auth.AuthResponse;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import stats.GameInfoRegistry;
import w.InitListener;

public final class InitSdkCallback extends InitListener {
    public final SUDOPInitSDKListener listener;

    public InitSdkCallback(SUDOPInitSDKListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        AuthResponse session = RuntimeManager.getSession();
        GameInfoRegistry.channel = RuntimeManager.platformType != 0 ? RuntimeManager.platformType
                : session.channelId;
        RuntimeManager.tokenRefresher.stopRefreshToken();
        RuntimeManager.tokenRefresher.startRefreshToken();
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
