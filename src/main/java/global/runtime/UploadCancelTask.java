/*
 * Cancels every upload: queued requests get a "cancelled" failure with code 0, running futures are
 * cancelled with interruption, and all tracking collections are emptied.
 */
package global.runtime;

import java.util.Map;
import java.util.concurrent.Future;

public final class UploadCancelTask implements Runnable {
    public final UploadClientJNI client;

    public UploadCancelTask(UploadClientJNI client) {
        this.client = client;
    }

    @Override
    public final void run() {
        final HttpUploadManager manager = client.clientState;
        for (UploadTask task : manager.pendingTasks) {
            UploadClientJNI.nativeOnUploadFailure(task.callback.handle, task.callback.label, 0, "cancelled");
        }
        manager.pendingTasks.clear();
        for (Map.Entry<String, Future<?>> entry : manager.futures.entrySet()) {
            // Only futures that cancel successfully and whose request is not yet running report a
            // failure; the maps are cleared after the loop so this lookup still works.
            if (entry.getValue().cancel(true)) {
                UploadTask task = manager.runningTasks.get(entry.getKey());
                if (task != null && !task.running) {
                    UploadClientJNI.nativeOnUploadFailure(task.callback.handle, task.callback.label, 0, "cancelled");
                }
            }
        }
        manager.futures.clear();
        manager.runningTasks.clear();
    }
}
