/*
 * Runnable that packs one upload's parameters into a Bundle and wraps the bundle and its callback
 * in an UploadTask. It appends the request to the client state's pending queue and then asks the
 * state to start the next task, so queuing and starting always happen together on whatever thread
 * runs this.
 */
package global.runtime;

import android.os.Bundle;

public final class UploadEnqueueTask implements Runnable {

    public final UploadClientJNI uploadClient;
    public final String identifier;
    public final String url;
    public final String filePath;
    public final String name;
    public final String[] header;
    public final String[] formData;
    public final long timeout;
    public final HandleLabel callback;

    public UploadEnqueueTask(UploadClientJNI uploadClient, String identifier, String url, String filePath,
                String name, String[] header, String[] formData, long timeout,
                HandleLabel callback) {
        this.uploadClient = uploadClient;
        this.identifier = identifier;
        this.url = url;
        this.filePath = filePath;
        this.name = name;
        this.header = header;
        this.formData = formData;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpUploadManager state = uploadClient.clientState;

        // The bundle keys are plain strings, so renaming one here changes what any reader of this
        // bundle must look up.
        Bundle bundle = new Bundle();
        bundle.putString("identifier", identifier);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        bundle.putString("name", name);
        // header and formData go in as string arrays and timeout as a long, matching the types of
        // the fields.
        bundle.putStringArray("header", header);
        bundle.putStringArray("formData", formData);
        bundle.putLong("timeout", timeout);

        UploadTask request = new UploadTask(state, bundle, callback);
        // The request is queued before startNextTask so that the call can already see it.
        state.pendingTasks.offer(request);
        state.startNextTask();
    }
}
