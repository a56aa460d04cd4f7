/*
 * The listeners of the init round in flight; RuntimeHttpService answers them itself when the round
 * ends, so the holder's own callbacks do nothing.
 */
package u;

import w.InitListener;

public final class PendingHolder extends InitListener {
    public final RuntimeHttpService service;

    public PendingHolder(RuntimeHttpService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int code, String message) {
    }
}
