/*
 * Reports the outcome of an uninstall to every listener waiting on that path. Pending tasks in the
 * registry are maps keyed by absolute path, each holding its listener list under "listeners". A
 * null error means success, and a notice for a path with no pending task is ignored.
 */
package RenroNia;

import global.runtime.PluginPackageManager;

import java.io.File;
import java.util.List;
import java.util.Map;

public final class UninstallNotifier {
    private static final String KEY_LISTENERS = "listeners";

    public final PluginManager registry;

    public UninstallNotifier(PluginManager registry) {
        this.registry = registry;
    }

    public void notifyUninstall(File path, Throwable error) {
        String key = path.getAbsolutePath();
        Map task = (Map) registry.pendingUninstalls.get(key);
        if (task == null) {
            return;
        }
        // The entry is removed before any callback runs, so each pending uninstall is reported at
        // most once.
        registry.pendingUninstalls.remove(key);
        List listeners = (List) task.get(KEY_LISTENERS);
        if (error == null) {
            for (Object listener : listeners) {
                ((PluginPackageManager.PluginUninstallListener) listener).onUninstallSuccess();
            }
        } else {
            for (Object listener : listeners) {
                ((PluginPackageManager.PluginUninstallListener) listener).onUninstallFailure(error);
            }
        }
    }
}
