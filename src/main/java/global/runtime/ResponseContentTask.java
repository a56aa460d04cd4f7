/*
 * Finishes one HTTP request: it drops the request's entries from the futures and requests
 * tables by request id, drains the response queue, then tells native code that content is ready.
 */
package global.runtime;

public final class ResponseContentTask implements Runnable {
    public final HttpRequestRunnable request;

    public ResponseContentTask(HttpRequestRunnable request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.owner.pool.futures.remove(Long.valueOf(this.request.requestId));
        this.request.owner.pool.requests.remove(Long.valueOf(this.request.requestId));
        HttpClientModule.drainQueue(this.request.owner);
        this.request.owner.nativeOnResponseContent(this.request.requestId);
    }
}
