/*
 * Posted on the main handler by DownloadRejectHandler when the backlog is small. It resubmits the
 * rejected task, then records it as a FutureTask under the first slot id that has no task yet.
 */
package global.runtime;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class DownloadExecuteTask implements Runnable {
    public final ThreadPoolExecutor executor;
    public final Runnable task;
    public final DownloadRejectHandler rejectHandler;

    public DownloadExecuteTask(DownloadRejectHandler rejectHandler, ThreadPoolExecutor executor,
                               Runnable task) {
        this.rejectHandler = rejectHandler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        // If the executor rejects the task again, the reject handler runs again and posts another
        // task like this one.
        executor.execute(task);
        HttpTaskManager manager = rejectHandler.owner;
        FutureTask futureTask = (FutureTask) task;
        // attach the task to the first slot that has none yet
        for (String id : manager.activeTasks.keySet()) {
            if (!manager.futures.containsKey(id)) {
                manager.futures.put(id, futureTask);
                return;
            }
        }
    }
}
