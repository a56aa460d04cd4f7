/*
 * Continues an init round after the FQS lookup: the first cluster's domain becomes the service's
 * domain and the init call goes to its init path.
 */
package u;

import w.FqsListener;

public final class FqsCallback extends FqsListener {
    public final RuntimeHttpService service;
    public final String appId;
    public final String appKey;

    public FqsCallback(RuntimeHttpService service, String appId, String appKey, boolean isDebug) {
        this.service = service;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void onSuccess() {
        d0.FqsInfo fqsInfo = service.fqsCluster.domains.get(0);
        service.fqsInfo = fqsInfo;
        service.initSdk(fqsInfo.domain + fqsInfo.init, appId, appKey);
    }

    @Override
    public void onFailure(int code, String message) {
        service.dispatchError(code, message);
    }
}
