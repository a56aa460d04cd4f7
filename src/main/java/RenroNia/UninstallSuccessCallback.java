/*
 * Posted by UninstallTask after the package file was deleted; it passes that file with a null
 * error to UninstallNotifier.
 */
package RenroNia;

public final class UninstallSuccessCallback implements Runnable {
    public final UninstallTask task;

    public UninstallSuccessCallback(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify listener of success
        task.helper.notifyUninstall(task.packageFile, null);
    }
}
