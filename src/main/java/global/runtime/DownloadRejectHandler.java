/*
 * Takes downloads rejected by the executor and resubmits them from the main handler, either at
 * once or after a short delay.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class DownloadRejectHandler implements RejectedExecutionHandler {
    public final HttpTaskManager owner;

    public DownloadRejectHandler(HttpTaskManager owner) {
        this.owner = owner;
    }

    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        // The backlog is submitted minus completed tasks, and both counts are approximate. For
        // example, 25 − 18 = 7 is under 10, so the task is posted at once. 30 − 18 = 12 is not, so
        // it waits 10 ms.
        if (executor.getTaskCount() - executor.getCompletedTaskCount() < 10) {
            owner.mainHandler.post(new DownloadExecuteTask(this, executor, task));
        } else {
            Log.w("rt_download_java", "download task delayed");
            owner.mainHandler.postDelayed(new DownloadRetryTask(this, executor, task), 10);
        }
    }
}
