/*
 * Posted on the handler when an install task finishes; it removes the task's key from both weak
 * registries before calling onInstallSuccess, so the callback sees the key released.
 */
package RenroNia;

public final class InstallSuccessNotifier implements Runnable {
    public final BasePackageInstallTask task;

    public InstallSuccessNotifier(BasePackageInstallTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Clean up registry entries
        task.primaryRegistry.remove(task.key);
        task.secondaryRegistry.remove(task.key);
        // Notify callback of success
        this.task.callback.onInstallSuccess();
    }
}
