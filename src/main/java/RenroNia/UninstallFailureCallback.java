/*
 * Posted by UninstallTask when deleting an existing package file failed; it reports a generic
 * "plugin uninstall failure" for that file through UninstallNotifier.
 */
package RenroNia;

public final class UninstallFailureCallback implements Runnable {
    public final UninstallTask task;

    public UninstallFailureCallback(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify uninstall failure with generic error
        task.helper.notifyUninstall(task.packageFile, new Throwable("plugin uninstall failure"));
    }
}
