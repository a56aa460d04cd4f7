/*
 * Tells a game package install's listener that the install has started.
 */
package RenroNia;

public final class InstallStartNotifier implements Runnable {
    public final BasePackageInstallTask task;

    public InstallStartNotifier(BasePackageInstallTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onInstallStart();
    }
}
