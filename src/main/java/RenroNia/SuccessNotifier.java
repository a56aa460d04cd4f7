/*
 * Runnable that calls the delete task's callback onSuccess when run.
 */
package RenroNia;

public final class SuccessNotifier implements Runnable {
    public final DeleteTask task;

    public SuccessNotifier(DeleteTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
