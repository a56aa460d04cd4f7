/*
 * Finishes one HTTP request: it drops the request's entries from the pending callback and result
 * tables by request id, drains the response queue, then tells native code that content is ready.
 */
package global.runtime;

public final class ResponseContentTask implements Runnable {
    public final HttpRequest request;

    public ResponseContentTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.networkHost.requestTable.pendingCallbacks.remove(Long.valueOf(this.request.requestId));
        this.request.networkHost.requestTable.pendingResults.remove(Long.valueOf(this.request.requestId));
        ResponseQueue.drainQueue(this.request.networkHost);
        NetworkModule networkModule = this.request.networkHost;
        networkModule.nativeOnResponseContent(this.request.requestId);
    }
}
