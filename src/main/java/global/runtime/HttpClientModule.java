/*
 * Bridges native HTTP calls to a Java task pool. Send and abort calls are posted to the main
 * thread as NetworkRequestTask and RequestCancelTask. drainQueue moves pending requests into the
 * active set and submits them to the pool's executor, keeping each future under its task id.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public final class HttpClientModule extends ModuleHttpClientJNI {
    
    public static WeakReference currentInstance = new WeakReference(null);
    
    public final RequestRegistry pool;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean released = false;

    public HttpClientModule() {
        released = false;
        pool = new RequestRegistry();
        // released takes the result of CleanerRegistry.register, and finalize purges the pool's
        // tasks only while it is false.
        released = CleanerRegistry.register(this, pool);
    }

    // Starts the next pending request while fewer than 10 are running.
    public static void drainQueue(HttpClientModule module) {
        if (module.pool.requests.size() < 10 && module.pool.pendingTasks.size() > 0) {
            
            // Each call starts at most one request. With 9 active and 3 pending, one request moves
            // to active and the other 2 wait for later calls.
            HttpRequestRunnable next = module.pool.pendingTasks.poll();
            long taskId = next.requestId;
            // The request is recorded as active before it is submitted, so the size check on the
            // next call already counts it.
            module.pool.requests.put(taskId, next);
            Future future = module.pool.executor.submit(next);
            module.pool.futures.put(taskId, future);
        }
    }

    @Override
    public final void _send(Object clientObj, long timeout, String method, String url, long requestId, String[] headers, byte[] body) {
        mainHandler.post(new NetworkRequestTask(this, clientObj, timeout, method, url, requestId, headers, body));
    }

    @Override
    public final void _abort(long taskId) {
        mainHandler.post(new RequestCancelTask(this, taskId));
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        if (!released) {
            pool.purgeTasks();
        }
    }
}
