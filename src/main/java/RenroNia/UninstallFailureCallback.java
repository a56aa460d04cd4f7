/*
 * Posted by UninstallTask when deleting an existing package file failed; it reports a generic
 * "plugin uninstall failure" for that file through UninstallNotifier.
 */
package RenroNia;

import java.io.File;

public final class UninstallFailureCallback implements Runnable {
    public final UninstallTask task;

    public UninstallFailureCallback(UninstallTask uninstallTask) {
        this.task = uninstallTask;
    }

    @Override
    public void run() {
        // Notify uninstall failure with generic error
        UninstallNotifier listener = this.task.helper;
        File pkg = this.task.packageFile;
        listener.notifyUninstall(pkg, new Throwable("plugin uninstall failure"));
    }
}
