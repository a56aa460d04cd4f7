/*
 * Forwards one upload progress update, bytes uploaded so far and total size, to native code when
 * run, identified by the task callback's handle and label.
 */
package global.runtime;

public final class UploadProgressRunnable implements Runnable {

    public final long uploaded;

    public final long total;

    public final UploadTask task;

    public UploadProgressRunnable(UploadTask task, long uploaded, long total) {
        this.task = task;
        this.uploaded = uploaded;
        this.total = total;
    }

    @Override
    public final void run() {
        UploadClientJNI.nativeOnUploadProgress(task.callback.handle, task.callback.label, uploaded, total);
    }
}
