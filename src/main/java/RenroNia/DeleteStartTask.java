/*
 * Runnable that hands the request's path to its worker's execute method when run.
 */
package RenroNia;

public final class DeleteStartTask implements Runnable {
    public final DeleteRequest task;

    public DeleteStartTask(DeleteRequest task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.worker.execute(task.path);
    }
}
