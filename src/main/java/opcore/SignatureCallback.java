/*
 * Hands the game signature to the host as the JSON text that startGameBySignature takes.
 */
package opcore;

import a0.GameSignature;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import w.SdkCallback;

public final class SignatureCallback implements SdkCallback {
    public final SUDOPGetGameSignatureListener listener;

    public SignatureCallback(SUDOPGetGameSignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        listener.onSuccess(((GameSignature) result).getSignature());
    }

    @Override
    public void onFailure(int code, String message) {
        listener.onFailure(code, message);
    }
}
