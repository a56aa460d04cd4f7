/*
 * Posted on the handler when an install task finishes; it removes the task's key from both weak
 * registries before calling onInstallSuccess, so the callback sees the key released.
 */
package RenroNia;

import java.util.WeakHashMap;

public final class InstallSuccessNotifier implements Runnable {
    public final BasePackageInstallTask task;

    public InstallSuccessNotifier(BasePackageInstallTask pluginTask) {
        this.task = pluginTask;
    }

    @Override
    public void run() {
        // Clean up registry entries
        BasePackageInstallTask pluginTask = this.task;
        WeakHashMap set = pluginTask.primaryRegistry;
        String key = pluginTask.key;
        set.remove(key);
        BasePackageInstallTask taskToUpdate = this.task;
        taskToUpdate.secondaryRegistry.remove(taskToUpdate.key);
        // Notify callback of success
        this.task.callback.onInstallSuccess();
    }
}
