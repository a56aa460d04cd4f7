/*
 * Carries the game information reply to the host's listener.
 */
package j0;

import global.sud.op.runtime.core.listener.SUDOPGetGameInformationListener;
import global.sud.op.runtime.core.model.SUDOPGameInformationModel;
import w.SdkCallback;

/**
 * Adapts an SdkCallback reply to the host's game information listener. The result is cast, so a
 * success that carries anything other than a SUDOPGameInformationModel throws ClassCastException.
 */
public final class InfoRequest implements SdkCallback {
    public final SUDOPGetGameInformationListener listener;

    public InfoRequest(SUDOPGetGameInformationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        listener.onSuccess((SUDOPGameInformationModel) result);
    }

    @Override
    public void onFailure(int code, String message) {
        // The code and message pass through unchanged.
        listener.onFailure(code, message);
    }
}
