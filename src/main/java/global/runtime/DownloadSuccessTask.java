/*
 * Finishes a successful download. It clears the task's manager entries and drains the queue, then
 * reports the file's absolute path, the URL, the status code and the headers to native while the
 * handle is live.
 */
package global.runtime;

import java.io.File;

public final class DownloadSuccessTask implements Runnable {
    public final File file;
    public final int statusCode;
    public final String[] headers;
    public final FileDownloadTask task;


    public DownloadSuccessTask(FileDownloadTask task, File file, int statusCode, String[] headers) {
        this.task = task;
        this.file = file;
        this.statusCode = statusCode;
        this.headers = headers;
    }

    @Override
    public final void run() {
        // Cleanup happens before the handle check, so the slot is freed even when the native side
        // is already gone.
        task.manager.futures.remove(task.identifier);
        task.manager.activeTasks.remove(task.identifier);
        task.manager.drainQueue();
        DownloadFailureNotifier callback = task.callback;
        // The path is resolved before taking the lock, which keeps the locked section to the check
        // and the native call.
        String absolutePath = file.getAbsolutePath();
        synchronized (callback.downloadClient) {
            // the native side clears the pointer once it is released
            if (callback.downloadClient.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadSuccess(callback.downloadClient.nativePointer, callback.fileId,
                        absolutePath, callback.url, statusCode, headers);
            }
        }
    }
}
