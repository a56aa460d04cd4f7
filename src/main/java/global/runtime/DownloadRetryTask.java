/*
 * Posted by DownloadRejectHandler after a 10 ms delay when the executor backlog is 10 or more. It
 * resubmits the rejected task, then records it as a FutureTask under the first slot id without a
 * task.
 */
package global.runtime;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class DownloadRetryTask implements Runnable {
    public final ThreadPoolExecutor executor;
    public final Runnable task;
    public final DownloadRejectHandler rejectHandler;

    public DownloadRetryTask(DownloadRejectHandler rejectHandler, ThreadPoolExecutor executor, Runnable task) {
        this.rejectHandler = rejectHandler;
        this.executor = executor;
        this.task = task;
    }

    @Override
    public final void run() {
        // Another rejection here sends the task back through the reject handler, which may delay
        // it again.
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
