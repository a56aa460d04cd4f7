/*
 * Posted by UninstallTask when the detail JSON could not be deleted and the package file still
 * exists; it reports a generic "plugin uninstall failure" for that file.
 */
package RenroNia;

import java.io.File;

public final class UninstallFailureReporter implements Runnable {
    public final UninstallTask task;

    public UninstallFailureReporter(UninstallTask uninstallTask) {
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
