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
        final ClientState manager = client.state;
        for (UploadRequest p : manager.pendingUploads) {
            UploadClientJNI.nativeOnUploadFailure(p.callback.handle, p.callback.label, 0, "cancelled");
        }
        manager.pendingUploads.clear();
        for (Map.Entry<String, Future<?>> entry : manager.futures.entrySet()) {
            // Only futures that cancel successfully and whose request is not already flagged as
            // cancelled report a failure; the maps are cleared after the loop so this lookup still
            // works.
            if (entry.getValue().cancel(true)) {
                UploadRequest p = manager.uploadsByKey.get(entry.getKey());
                if (p != null && !p.cancelled) {
                    UploadClientJNI.nativeOnUploadFailure(p.callback.handle, p.callback.label, 0, "cancelled");
                }
            }
        }
        manager.futures.clear();
        manager.uploadsByKey.clear();
    }
}
