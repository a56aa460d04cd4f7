/*
 * Posted when a list scan sees its thread interrupted. It frees the task's key in both registries,
 * then fails the listener with an InterruptedException; no success callback follows for that scan.
 */
package RenroNia;

public final class ListInterruptedNotifier implements Runnable {
    public final ListPackagesTask task;

    public ListInterruptedNotifier(ListPackagesTask listPackagesTask) {
        this.task = listPackagesTask;
    }

    @Override
    public void run() {
        // Clean up registry entries and report interruption
        task.primaryRegistry.remove(task.key);
        task.secondaryRegistry.remove(task.key);
        this.task.listener.onListFailure(new InterruptedException("list package interrupted"));
    }
}
