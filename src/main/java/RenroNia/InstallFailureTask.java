/*
 * Reports an install failure on the handler. Three owners post it: a plugin installer (every
 * install listener registered for the plugin gets the installer's bundle and the error), a core
 * install (its listener gets the error) and a game package install task (its key is dropped from
 * both weak registries, then its callback gets the error).
 */
package RenroNia;

import android.os.Bundle;
import android.text.TextUtils;

import global.runtime.PluginPackageManager;

import java.util.List;
import java.util.Map;

public final class InstallFailureTask implements Runnable {

    public final PluginInstaller installer;
    public final CoreInstallTask coreInstaller;
    public final BasePackageInstallTask task;
    public final Throwable error;

    public InstallFailureTask(PluginInstaller installer, Throwable error) {
        this.installer = installer;
        this.coreInstaller = null;
        this.task = null;
        this.error = error;
    }

    public InstallFailureTask(CoreInstallTask installer, Exception error){
        this.installer = null;
        this.coreInstaller = installer;
        this.task = null;
        this.error = error;
    }

    public InstallFailureTask(BasePackageInstallTask pluginTask, Exception e) {
        this.installer = null;
        this.coreInstaller = null;
        this.task = pluginTask;
        this.error = e;
    }

    @Override
    public void run() {
        if (coreInstaller != null) {
            this.coreInstaller.listener.onInstallFailure(this.error);
            return;
        }
        if (task != null) {
            // Clean up registry entries
            // Removal comes first, so the callback already sees the key free and a retry can register
            // under it again.
            task.primaryRegistry.remove(task.key);
            task.secondaryRegistry.remove(task.key);
            // Notify callback of failure
            this.task.callback.onInstallFailure(this.error);
            return;
        }
        final InstallNotifier manager = installer.manager;
        final Bundle bundle = installer.bundle;
        // Installs are keyed by provider, plus the version when one is given
        String key = bundle.getString("provider");
        String version = bundle.getString("version");
        if (!TextUtils.isEmpty(version)) {
            key = key + "_" + version;
        }
        // Registry entries are maps whose "listeners" entry holds the listener list; with no entry
        // for the key, nothing is notified. Example: provider p with version 2 looks up p_2, while
        // an empty version looks up p. The entry is taken out, so a later install starts afresh.
        Map map = (Map) manager.registry.pendingInstalls.remove(key);
        if (map != null) {
            for (PluginPackageManager.InstallListener listener : (List<PluginPackageManager.InstallListener>) map.get("listeners")) {
                listener.onInstallFailure(bundle, error);
            }
        }
    }
}
