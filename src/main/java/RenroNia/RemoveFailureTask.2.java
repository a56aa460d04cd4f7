/*
 * Runnable that drops the removal's key from packageFutures and pendingRemovals, then reports a
 * generic removal failure to its callback.
 */
package RenroNia;

public final class RemoveFailureTask implements Runnable {
    public final PackageRemoval task;

    public RemoveFailureTask(PackageRemoval task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.packageFutures.remove(task.key);
        task.pendingRemovals.remove(task.key);
        task.callback.onRemoveFailure(new Throwable("game package remove failure"));
    }
}
