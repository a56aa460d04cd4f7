/*
 * Runnable that aborts one HTTP request by id. It checks the registry's pending queue first and
 * then its submitted futures. A still-pending request is removed and reported to native code as an
 * "abort" failure. A submitted one is cancelled through its Future and reported only if it had not
 * completed. If cancelling fails, the failure is logged and the request's entries are dropped
 * without a report.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.Future;

public final class RequestCancelTask implements Runnable {

    public final HttpClient httpClient;
    public final long requestId;

    public RequestCancelTask(HttpClient httpClient, long requestId) {
        this.httpClient = httpClient;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // case 1: the request is still waiting in the pending queue
        for (HttpRequest queued : httpClient.registry.pendingTasks) {
            if (queued.requestId == requestId) {
                // The loop returns right after removing, so iteration never continues over the
                // changed collection.
                httpClient.registry.pendingTasks.remove(queued);
                httpClient.nativeOnResponseFailure(requestId, 0, "abort", 2);
                return;
            }
        }

        // case 2: the request has been submitted to the executor
        Future<?> future = httpClient.registry.taskFutures.get(requestId);
        // An id found in neither the queue nor taskFutures is ignored and nothing is reported.
        if (future == null) {
            return;
        }

        // try to cancel the future
        if (future.cancel(true)) {
            // only report the abort if the request has not completed yet
            HttpRequest request = httpClient.registry.requests.get(requestId);
            // The completed check keeps a request that finished just as it was cancelled from also
            // being reported as aborted.
            if (request != null && !request.completed) {
                httpClient.registry.requests.remove(requestId);
                httpClient.registry.taskFutures.remove(requestId);
                HttpClient.drainQueue(httpClient);
                httpClient.nativeOnResponseFailure(requestId, 0, "abort", 2);
            }
        } else {
            // cancellation failed: drop the request's bookkeeping
            String msg = "listing cancellation exception";
            SUDRuntimeLogJNI.Log(5, "rt_http_client_java", msg);
            Log.e("rt_http_client_java", msg);
            // No failure is sent to native code on this path; the request only leaves requests and
            // activeTasks.
            HttpRequest request = httpClient.registry.requests.remove(requestId);
            if (request != null) {
                httpClient.registry.activeTasks.remove(request);
            }
        }
    }
}
