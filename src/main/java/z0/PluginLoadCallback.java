/*
 * Links one queued PluginTask back to the GamePackageTask that asked for it, through
 * IndexedPluginCallback. On success or failure it first informs the game task, then removes its
 * task from the manager's queue and lets the manager start the next one.
 */
package z0;

public final class PluginLoadCallback implements TaskListener {
    public final PluginManager manager;
    public PluginTask installTask;
    public final IndexedPluginCallback callback;

    public PluginLoadCallback(PluginManager manager, IndexedPluginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.owner.onPluginInstalled(callback.index);
        // 需要注意顺序，先回调再processQueue
        synchronized (manager) {
            // The finished task is the queue head that processQueue picked; it must leave the list
            // before processQueue runs, or that same head would be downloaded again.
            manager.pendingPlugins.remove(installTask);
            manager.processQueue();
        }
    }

    @Override
    public void onProgress(long cur, long total) {
        this.callback.onProgress(cur, total);
    }

    @Override
    public void onFailure(int code, String message) {
        callback.owner.notifyFailure(code, message);
        // 需要注意顺序
        synchronized (manager) {
            manager.pendingPlugins.remove(installTask);
            manager.processQueue();
        }
    }
}
