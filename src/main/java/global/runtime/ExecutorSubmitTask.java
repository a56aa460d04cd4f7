/*
 * Runnable that hands a task to a thread pool and then records it in the client state's futures
 * map, under the first identifier key that has no future yet.
 */
package global.runtime;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class ExecutorSubmitTask implements Runnable {

    public final UploadRejectHandler host;
    public final ThreadPoolExecutor executor;
    public final Runnable task;

    public ExecutorSubmitTask(UploadRejectHandler host, ThreadPoolExecutor executor, Runnable task) {
        this.host = host;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        executor.execute(task);
        HttpUploadManager state = host.manager;
        // The cast needs task to be a FutureTask; any other Runnable throws here after it has
        // already been submitted.
        FutureTask<?> future = (FutureTask<?>) task;

        // track the future in the first available slot
        for (String key : state.runningTasks.keySet()) {
            // If every identifier key already has a future, this future is not recorded.
            if (!state.futures.containsKey(key)) {
                state.futures.put(key, future);
                break;
            }
        }
    }
}
