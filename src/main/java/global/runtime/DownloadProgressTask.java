/*
 * Forwards a download's byte counts to native, but only while the callback's native handle is
 * still live.
 */
package global.runtime;

public final class DownloadProgressTask implements Runnable {
    public final long bytesDone;
    public final long bytesTotal;
    public final FileDownloadTask task;

    public DownloadProgressTask(FileDownloadTask task, long bytesDone, long bytesTotal) {
        this.task = task;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public final void run() {
        DownloadFailureNotifier callback = task.callback;
        // Holding the handle's monitor keeps the zero check and the native call together, against
        // code that clears ptr under the same lock.
        synchronized (callback.downloadClient) {
            // the native side clears the pointer once it is released
            if (callback.downloadClient.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadProgress(callback.downloadClient.nativePointer, callback.fileId,
                        bytesDone, bytesTotal);
            }
        }
    }
}
