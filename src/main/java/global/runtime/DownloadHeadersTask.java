/*
 * Forwards a download's response headers to native while the callback's native handle is live.
 */
package global.runtime;

public final class DownloadHeadersTask implements Runnable {
    public final String[] headers;
    public final FileDownloadTask owner;


    public DownloadHeadersTask(FileDownloadTask owner, String[] headers) {
        this.owner = owner;
        this.headers = headers;
    }

    @Override
    public final void run() {
        DownloadFailureNotifier callback = owner.callback;
        // The lock keeps the zero check and the native call together, against code that clears ptr
        // under the same monitor.
        synchronized (callback.downloadClient) {
            // the native side clears the pointer once it is released
            if (callback.downloadClient.nativePointer != 0L) {
                DownloadClientJNI.nativeOnDownloadHeaders(callback.downloadClient.nativePointer, callback.fileId, headers);
            }
        }
    }
}
