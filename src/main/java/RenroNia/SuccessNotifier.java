/*
 * Runnable that calls the delete task's callback onSuccess when run.
 */
package RenroNia;

import core.ScanTask;

public final class SuccessNotifier implements Runnable {
    public final ScanTask task;

    public SuccessNotifier(ScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
