/*
 * Posted by UninstallTask when the package file does not exist. The uninstall is still reported
 * with a null error, so callers see it the same way as a successful delete.
 */
package RenroNia;

public final class UninstallNotInstalledNotifier implements Runnable {
    public final UninstallTask task;

    public UninstallNotInstalledNotifier(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Report that package wasn't installed (still reported without an error)
        task.packageFile.getName();
        task.helper.notifyUninstall(task.packageFile, null);
    }
}
