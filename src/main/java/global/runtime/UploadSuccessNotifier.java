/*
 * Finishes a successful upload: it removes the task from the client's list and map by identifier,
 * lets the client flush pending work, then reports success to native with the body, status code
 * and headers.
 */
package global.runtime;

public final class UploadSuccessNotifier implements Runnable{
    public final UploadTask task;
    public final String body;
    public final int code;
    public final String[] headers;
    public UploadSuccessNotifier(final UploadTask task,final String body,final int code, final String[] headers) {
        this.task = task;
        this.body = body;
        this.code = code;
        this.headers = headers;
    }


    @Override
    public final void run() {
        // Removal and startNextTask happen before the native callback, so by the time native hears
        // of the success the task is no longer tracked.
        this.task.manager.futures.remove(this.task.identifier);
        this.task.manager.runningTasks.remove(this.task.identifier);
        this.task.manager.startNextTask();
        final HandleLabel callback = this.task.callback;
        UploadClientJNI.nativeOnUploadSuccess(callback.handle, callback.label,this.body,this.code,this.headers);
    }
}
