/*
 * Runnable that aborts one HTTP request by id. It checks the registry's pending queue first and
 * then its submitted futures. A still-pending request is removed and reported to native code as an
 * "abort" failure. A submitted one is cancelled through its Future and reported only if it had not
 * started. If cancelling fails, the failure is logged and the request's entries are dropped
 * without a report.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.Future;

public final class RequestCancelTask implements Runnable {

    public final HttpClientModule httpClient;
    public final long requestId;

    public RequestCancelTask(HttpClientModule httpClient, long requestId) {
        this.httpClient = httpClient;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // case 1: the request is still waiting in the pending queue
        for (HttpRequestRunnable queued : httpClient.pool.pendingTasks) {
            if (queued.requestId == requestId) {
                // The loop returns right after removing, so iteration never continues over the
                // changed collection.
                httpClient.pool.pendingTasks.remove(queued);
                httpClient.nativeOnResponseFailure(requestId, 0, "abort", 2);
                return;
            }
        }

        // case 2: the request has been submitted to the executor
        Future<?> future = httpClient.pool.futures.get(requestId);
        // An id found in neither the queue nor futures is ignored and nothing is reported.
        if (future == null) {
            return;
        }

        // try to cancel the future
        if (future.cancel(true)) {
            // only report the abort if the request has not started yet
            HttpRequestRunnable request = httpClient.pool.requests.get(requestId);
            // A request that has started is interrupted by the cancel and reports its own abort.
            if (request != null && !request.started) {
                httpClient.pool.requests.remove(requestId);
                httpClient.pool.futures.remove(requestId);
                HttpClientModule.drainQueue(httpClient);
                httpClient.nativeOnResponseFailure(requestId, 0, "abort", 2);
            }
        } else {
            // cancellation failed: drop the request's bookkeeping
            String msg = "listing cancellation exception";
            SUDRuntimeLogJNI.Log(5, "rt_http_client_java", msg);
            Log.e("rt_http_client_java", msg);
            // No failure is sent to native code on this path; the request only leaves requests and
            // futures.
            HttpRequestRunnable request = httpClient.pool.requests.remove(requestId);
            if (request != null) {
                httpClient.pool.futures.remove(requestId);
            }
        }
    }
}
