/*
 * Reports the outcome of the _rt.app2MgStateChangedNotify script to the host's callback, if any.
 */
package RalnoZa;

import android.os.Bundle;

import global.runtime.GameStateSource;
import global.sud.gi.core.ISUDListenerNotifyStateChange;

public final class NotifyCallback implements GameStateSource.ScriptCallback {
    public final ISUDListenerNotifyStateChange cb;

    /**
     * cb may be null when the host passed no callback; both outcomes then end without any report.
     */
    public NotifyCallback(ISUDListenerNotifyStateChange cb) {
        this.cb = cb;
    }

    @Override
    public void onSuccess(String result, Bundle bundle) {
        if (cb != null) {
            cb.onSuccess(result);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        if (cb != null) {
            // Failures always carry code -1 and the error's string form; String.valueOf gives
            // "null" for a null error instead of throwing.
            cb.onFailure(-1, String.valueOf(error));
        }
    }
}
