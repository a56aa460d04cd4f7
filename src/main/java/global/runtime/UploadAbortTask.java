/*
 * Aborts the upload with the given identifier. A request still in pendingTasks is removed and
 * reported as failed; otherwise the stored future is cancelled, and if the task is not running its entries
 * are cleared and the next task starts.
 */
package global.runtime;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.Future;

public final class UploadAbortTask implements Runnable {
    public final UploadClientJNI uploadClient;
    public final String identifier;

    @Override
    public void run() {
        HttpUploadManager manager = this.uploadClient.clientState;
        Iterator iterator = manager.pendingTasks.iterator();

        Future future;
        while(iterator.hasNext()) {
            UploadTask request = (UploadTask)iterator.next();
            // request.identifier must be non-null. The method returns right after the removal, so
            // the iterator is never used again after the collection changes.
            if (request.identifier.equals(identifier)) {
                manager.pendingTasks.remove(request);
                HandleLabel callback = request.callback;
                // Native code is told of the failure with code 0 and the message abort.
                UploadClientJNI.nativeOnUploadFailure(callback.handle, callback.label, 0, "abort");
                return;
            }
        }

        future = manager.futures.get(identifier);
        if (future != null) {
            // cancel(true) may interrupt a running upload. A false result means the future had
            // already finished or been cancelled, and in that case only a log line is written.
            boolean cancelled = future.cancel(true);
            if (!cancelled) {
                Log.e("rt_upload_java", "listing cancellation exception");
            } else {
                UploadTask request = manager.runningTasks.get(identifier);
                // A running request keeps its entries and gets no failure callback here.
                if (request != null && !request.running) {
                    manager.runningTasks.remove(identifier);
                    manager.futures.remove(identifier);
                    manager.startNextTask();
                    HandleLabel callback = request.callback;
                    UploadClientJNI.nativeOnUploadFailure(callback.handle, callback.label, 0, "abort");
                }

            }
        }
    }

    public UploadAbortTask(UploadClientJNI uploadClient, String identifier) {
        this.uploadClient = uploadClient;
        this.identifier = identifier;
    }
}
