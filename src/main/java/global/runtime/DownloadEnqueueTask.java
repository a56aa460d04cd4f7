/*
 * Packs one download request into a Bundle under the keys identifier, url, header and timeout. It
 * wraps the bundle and its callback in a FileDownloadTask, then queues that on the client's
 * task manager.
 */
package global.runtime;

import android.os.Bundle;

public final class DownloadEnqueueTask implements Runnable {
    public final String identifier, url, headers[];
    public final long timeout;
    public final DownloadFailureNotifier callback;
    public final DownloadClientJNI client;

    public DownloadEnqueueTask(DownloadClientJNI client, String identifier, String url, String headers[],
                               long timeout, DownloadFailureNotifier callback) {
        this.client = client;
        this.identifier = identifier;
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpTaskManager taskManager = client.taskManager;
        Bundle bundle = new Bundle();
        bundle.putString("identifier", identifier);
        bundle.putString("url", url);
        bundle.putStringArray("header", headers);
        bundle.putLong("timeout", timeout);
        FileDownloadTask task = new FileDownloadTask(taskManager, bundle, callback);
        // The task is offered before drainQueue, so it is already queued when the manager looks
        // at pending work.
        taskManager.pendingTasks.offer(task);
        taskManager.drainQueue();
    }
}
