/*
 * Forwards an upload's response headers to native, using the callback's handle and label.
 */
package global.runtime;

public final class UploadHeadersTask implements Runnable {
    public final String[] headers;
    public final UploadTask owner;


    public UploadHeadersTask(UploadTask owner, String[] headers) {
        this.owner = owner;
        this.headers = headers;
    }

    @Override
    public final void run() {
        HandleLabel callback = owner.callback;
        // The pointer is passed as it is, with no lock or zero check around the call.
        UploadClientJNI.nativeOnUploadHeaders(callback.handle, callback.label, headers);
    }
}
