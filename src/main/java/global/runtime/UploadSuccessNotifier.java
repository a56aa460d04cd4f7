/*
 * Finishes a successful upload: it removes the task from the client's list and map by identifier,
 * lets the client flush pending work, then reports success to native with the file name, request
 * id and extras.
 */
package global.runtime;

public final class UploadSuccessNotifier implements Runnable{
    public final UploadTask task;
    public final String fileName;
    public final int requestId;
    public final String[] extras;
    public UploadSuccessNotifier(final UploadTask task,final String fileName,final int requestId, final String[] extras) {
        this.task = task;
        this.fileName = fileName;
        this.requestId = requestId;
        this.extras = extras;
    }


    @Override
    public final void run() {
        // Removal and startNextTask happen before the native callback, so by the time native hears
        // of the success the task is no longer tracked.
        this.task.manager.futures.remove(this.task.identifier);
        this.task.manager.runningTasks.remove(this.task.identifier);
        this.task.manager.startNextTask();
        final HandleLabel callback = this.task.callback;
        UploadClientJNI.nativeOnUploadSuccess(callback.handle, callback.label,this.fileName,this.requestId,this.extras);
    }
}
