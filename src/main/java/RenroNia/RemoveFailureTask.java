/*
 * Reports a removal failure on the handler. A cleanup scan posts one per file it could not remove
 * (its callback gets the path and the error); a game package removal posts one that drops the
 * removal's key from packageFutures and pendingRemovals, then reports a generic removal failure.
 */
package RenroNia;

import core.ScanTask;

import java.io.IOException;

public final class RemoveFailureTask implements Runnable {

    public final ScanTask remover;
    public final String path;
    public final Throwable error;
    public final DeleteTask task;

    public RemoveFailureTask(ScanTask remover, String path, IOException error) {
        this.remover = remover;
        this.path = path;
        this.error = error;
        this.task = null;
    }

    public RemoveFailureTask(DeleteTask task) {
        this.remover = null;
        this.path = null;
        this.error = null;
        this.task = task;
    }

    @Override
    public void run() {
        if (task != null) {
            task.tasks.remove(task.name);
            task.pending.remove(task.name);
            task.callback.onRemoveFailure(new Throwable("game package remove failure"));
            return;
        }
        remover.callback.onRemove(path, error);
    }
}
