/*
 * Posted by UninstallTask when the detail JSON could not be deleted and the package file still
 * exists; it reports a generic "plugin uninstall failure" for that file.
 */
package RenroNia;

public final class UninstallFailureReporter implements Runnable {
    public final UninstallTask task;

    public UninstallFailureReporter(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify uninstall failure with generic error
        task.helper.notifyUninstall(task.packageFile, new Throwable("plugin uninstall failure"));
    }
}
