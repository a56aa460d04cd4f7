/*
 * Drops the entry name from both tracking maps, then reports removal success to the DeleteTask's
 * callback.
 */
package RenroNia;

public final class DeleteSuccessTask implements Runnable {

    public final DeleteTask task;

    public DeleteSuccessTask(DeleteTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.tasks.remove(task.name);
        task.pending.remove(task.name);
        task.callback.onRemoveSuccess();
    }
}
