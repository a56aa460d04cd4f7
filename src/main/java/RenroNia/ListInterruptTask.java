/*
 * Runnable that reports a new InterruptedException to the list task's callback through
 * onListFailure when run.
 */
package RenroNia;

import impl.PackageScanner;

public final class ListInterruptTask implements Runnable {
    public final PackageScanner task;

    public ListInterruptTask(PackageScanner task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.holder.onListFailure(new InterruptedException("list package interrupted"));
    }
}
