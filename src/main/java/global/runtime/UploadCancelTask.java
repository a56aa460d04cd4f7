/*
 * Cancels every upload: queued requests get a "cancelled" failure with code 0, running futures are
 * cancelled with interruption, and all tracking collections are emptied.
 */
package global.runtime;

import java.util.Map;
import java.util.concurrent.Future;

public final class UploadCancelTask implements Runnable {
    public final UploadClientJNI client;

    public UploadCancelTask(UploadClientJNI _client) {
        client = _client;
    }

    @Override
    public final void run() {
        final HttpUploadManager manager = client.clientState;
        for (UploadTask p : manager.pendingTasks) {
            UploadClientJNI.nativeOnUploadFailure(p.callback.handle, p.callback.label, 0, "cancelled");
        }
        manager.pendingTasks.clear();
        for (Map.Entry<String, Future<?>> entry : manager.futures.entrySet()) {
            // Only futures that cancel successfully and whose request is not yet running report a
            // failure; the maps are cleared after the loop so this lookup still works.
            if (entry.getValue().cancel(true)) {
                UploadTask p = manager.runningTasks.get(entry.getKey());
                if (p != null && !p.running) {
                    UploadClientJNI.nativeOnUploadFailure(p.callback.handle, p.callback.label, 0, "cancelled");
                }
            }
        }
        manager.futures.clear();
        manager.runningTasks.clear();
    }
}
