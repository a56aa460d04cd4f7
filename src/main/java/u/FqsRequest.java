/*
 * The FQS lookup in flight. Once it ends it leaves RuntimeHttpService, so the next init starts a
 * new lookup (or answers from the cached cluster). Success goes on to every waiting callback; on
 * failure RuntimeHttpService.completeFqsInfo fails them itself.
 */
package u;

import java.util.ArrayList;

import w.FqsListener;

public final class FqsRequest extends FqsListener {
    public final RuntimeHttpService service;

    public FqsRequest(RuntimeHttpService service, String appId, boolean isDebug) {
        this.service = service;
    }

    private void detach() {
        synchronized (service) {
            if (service.fqsRequest == this) {
                service.fqsRequest = null;
            }
        }
    }

    @Override
    public void onSuccess() {
        detach();
        ArrayList<FqsListener> waiting;
        synchronized (this) {
            waiting = listeners;
            listeners = null;
        }
        if (waiting != null) {
            for (FqsListener listener : waiting) {
                listener.onSuccess();
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        detach();
    }
}
