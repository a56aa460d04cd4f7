/*
 * Ends an auth call: stores the user token for the signature it was sent for, starts the user ping
 * keep-alive with it, and tells the host's listener.
 */
package j0;

import a0.UserAuth;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import opcore.RuntimeManager;
import w.SdkCallback;
import z0.UserPingManager;

public final class AuthRequest implements SdkCallback {
    public final String userSignature;
    public final SUDOPAuthListener listener;

    public AuthRequest(String userSignature, SUDOPAuthListener listener) {
        this.userSignature = userSignature;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        UserAuth userAuth = (UserAuth) result;
        UserPingManager ping;
        synchronized (RuntimeManager.class) {
            // A later auth with another signature has replaced this one: its token is not stored.
            if (!userSignature.equals(RuntimeManager.userSignature)) {
                ping = null;
            } else {
                RuntimeManager.authToken = userAuth.token;
                RuntimeManager.userId = userAuth.userId;
                if (RuntimeManager.userPing != null) {
                    RuntimeManager.userPing.stopRefreshToken();
                }
                ping = new UserPingManager(userAuth.token);
                RuntimeManager.userPing = ping;
            }
        }
        if (ping == null) {
            if (listener != null) {
                listener.onFailure(-1, "auth replaced by a later userSignature");
            }
            return;
        }
        ping.startRefreshToken();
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
