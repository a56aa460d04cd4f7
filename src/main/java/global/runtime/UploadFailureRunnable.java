/*
 * Finishes a failed upload. The task is removed from both the futures and running maps by its
 * identifier and its slot is released before native code gets the error code and message, so the
 * bookkeeping is settled even if that native call throws.
 */
package global.runtime;

public final class UploadFailureRunnable implements Runnable {

    public final int code;

    public final String message;

    public final UploadTask task;

    public UploadFailureRunnable(UploadTask task, int code, String message) {
        this.task = task;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        task.manager.futures.remove(task.identifier);
        task.manager.runningTasks.remove(task.identifier);
        task.manager.startNextTask();
        UploadClientJNI.nativeOnUploadFailure(task.callback.handle, task.callback.label, code, message);
    }
}
