/*
 * Runnable that reports a new InterruptedException to the list task's callback through
 * onListFailure when run.
 */
package RenroNia;

public final class ListInterruptTask implements Runnable {
    public final ListTask task;

    public ListInterruptTask(ListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onListFailure(new InterruptedException("list package interrupted"));
    }
}
