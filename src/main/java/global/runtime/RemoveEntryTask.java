/*
 * Finishes a failed download. It drops the task's entries from the manager's futures and
 * activeTasks maps by identifier, lets the manager drain its queue, then posts the error code and
 * message to the task's callback.
 */
package global.runtime;

public final class RemoveEntryTask implements Runnable {
    public final int errorCode;
    public final String errorMessage;
    public final FileDownloadTask task;

    public RemoveEntryTask(FileDownloadTask task, int code, String message) {
        this.task = task;
        this.errorCode = code;
        this.errorMessage = message;
    }

    @Override
    public final void run() {
        task.manager.futures.remove(task.identifier);
        task.manager.activeTasks.remove(task.identifier);
        // Both entries are removed before drainQueue runs, so the queue no longer sees this task's
        // slot.
        task.manager.drainQueue();
        task.callback.reportFailure(errorCode, errorMessage);
    }
}
