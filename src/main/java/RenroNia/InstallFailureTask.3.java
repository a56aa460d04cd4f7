/*
 * Runs on the handler after an install task fails: it drops the task's key from both weak
 * registries, then passes the error to the task's callback.
 */
package RenroNia;

import java.util.WeakHashMap;

public final class InstallFailureTask implements Runnable {
    public final Exception error;
    public final PluginTask task;

    public InstallFailureTask(PluginTask pluginTask, Exception e) {
        this.task = pluginTask;
        this.error = e;
    }

    @Override
    public void run() {
        // Clean up registry entries
        PluginTask pluginTask = this.task;
        WeakHashMap set = pluginTask.primaryRegistry;
        String key = pluginTask.key;
        // Removal comes first, so the callback already sees the key free and a retry can register
        // under it again.
        set.remove(key);
        PluginTask taskToUpdate = this.task;
        taskToUpdate.secondaryRegistry.remove(taskToUpdate.key);
        // Notify callback of failure
        this.task.callback.onInstallFailure(this.error);
    }
}
