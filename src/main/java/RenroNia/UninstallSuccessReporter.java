/*
 * Posted by UninstallTask when the detail JSON could not be deleted but the package file is
 * already gone; it reports a null error, the same as a success.
 */
package RenroNia;

import java.io.File;

public final class UninstallSuccessReporter implements Runnable {
    public final UninstallTask task;

    public UninstallSuccessReporter(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify uninstall success (no error)
        UninstallNotifier listener = this.task.helper;
        File pkg = this.task.packageFile;
        listener.notifyUninstall(pkg, null);
    }
}
