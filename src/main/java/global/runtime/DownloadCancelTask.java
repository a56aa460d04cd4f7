/*
 * Cancels one download by id. A task still waiting in pendingTasks is removed and fails with
 * "abort". Otherwise the running task's Future is cancelled with interruption. Only when that
 * cancel succeeds and the task has not started is it also dropped from activeTasks and futures,
 * the queue drained and "abort" posted.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.Future;

public final class DownloadCancelTask implements Runnable {
    public final String taskId;
    public final DownloadClientJNI downloadClient;

    public DownloadCancelTask(final DownloadClientJNI downloadClient, final String taskId) {
        this.downloadClient = downloadClient;
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        final HttpTaskManager taskManager = this.downloadClient.taskManager;
        final String taskId = this.taskId;
        for (final FileDownloadTask fileDownloadTask : taskManager.pendingTasks) {
            if(fileDownloadTask.identifier.equals(taskId)){
                // The loop returns right after the removal, so iteration never continues over the
                // changed collection.
                taskManager.pendingTasks.remove(fileDownloadTask);
                fileDownloadTask.callback.reportFailure(0,"abort");
                return;
            }

        }

        final Future<?> future = taskManager.futures.get(taskId);
        if (future != null) {
            // cancel(true) returns false when the future has already finished or been cancelled,
            // and that case is only logged. A task that had started gets no bookkeeping here, and
            // an unknown id does nothing.
            if (future.cancel(true)) {
                final FileDownloadTask activeTask = taskManager.activeTasks.get(taskId);
                if (activeTask != null && !activeTask.started) {
                    taskManager.activeTasks.remove(taskId);
                    taskManager.futures.remove(taskId);
                    taskManager.drainQueue();
                    activeTask.callback.reportFailure(0,"abort");
                }
            }
            else {
                Log.e("rt_download_java","listing cancellation exception");
            }
        }
    }
}
