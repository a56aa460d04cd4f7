/*
 * Posted by UninstallTask when the detail JSON could not be deleted but the package file is
 * already gone; it reports a null error, the same as a success.
 */
package RenroNia;

public final class UninstallSuccessReporter implements Runnable {
    public final UninstallTask task;

    public UninstallSuccessReporter(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify uninstall success (no error)
        task.helper.notifyUninstall(task.packageFile, null);
    }
}
