/*
 * Rejection handler that takes tasks a thread pool refused and posts them back through the client
 * state's handler instead of dropping them.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class UploadRejectHandler implements RejectedExecutionHandler {
    public final HttpUploadManager manager;

    public UploadRejectHandler(HttpUploadManager manager) {
        this.manager = manager;
    }

    // Retries rejected tasks right away while the backlog is small, otherwise after a short delay.
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // Outstanding work is scheduled tasks minus completed ones; 12 scheduled and 9 completed
        // gives 3, which is under 5, so the task is resubmitted at once rather than after 10 ms.
        if (executor.getTaskCount() - executor.getCompletedTaskCount() < 5) {
            manager.mainHandler.post(new ExecutorSubmitTask(this, executor, runnable));
            return;
        }
        Log.w("rt_upload_java", "upload task delayed");
        manager.mainHandler.postDelayed(new TaskSubmitter(this, executor, runnable), 10);
    }
}
