/*
 * Cancels every download held by the client's task manager and reports each one as failed with
 * stage 0 and message "cancelled". Queued tasks fail at once. Running futures are cancelled with
 * interruption, and only those whose cancel succeeds are reported, found by cookie in the task
 * map.
 */
package global.runtime;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public final class DownloadCancelRunnable implements Runnable {

    public final DownloadClientJNI downloadClient;

    public DownloadCancelRunnable(DownloadClientJNI downloadClient) {
        this.downloadClient = downloadClient;
    }

    @Override
    public final void run() {
        HttpTaskManager taskManager = downloadClient.taskManager;
        // Queued tasks are failed directly; running ones are cancelled and reported unless already started.
        Iterator iterator = taskManager.pendingTasks.iterator();
        while (iterator.hasNext()) {
            ((FileDownloadTask) iterator.next()).callback.reportFailure(0, "cancelled");
        }
        taskManager.pendingTasks.clear();
        for (Object element : taskManager.futures.entrySet()) {
            Map.Entry futureEntry = (Map.Entry) element;
            // cancel(true) returns false for a future that already finished or was already
            // cancelled, so such tasks get no report here; tasks that have already started
            // are also skipped.
            if (((Future) futureEntry.getValue()).cancel(true)) {
                String cookie = (String) futureEntry.getKey();
                FileDownloadTask downloadTask = taskManager.activeTasks.get(cookie);
                if (downloadTask != null && !downloadTask.started) {
                    downloadTask.callback.reportFailure(0, "cancelled");
                }
            }

        }
        // Both maps are cleared only after the loop, because clearing them while iterating the
        // entry set would break the iteration and lose the cookie lookups.
        taskManager.futures.clear();
        taskManager.activeTasks.clear();
    }
}
