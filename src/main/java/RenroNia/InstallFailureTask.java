/*
 * Notifies every install listener registered for a plugin that its install failed, passing along
 * the installer's bundle and the error.
 */
package RenroNia;

import android.os.Bundle;
import android.text.TextUtils;

import global.runtime.PluginManager;

import java.util.List;
import java.util.Map;

public final class InstallFailureTask implements Runnable {

    public final PluginInstaller installer;
    public final Throwable error;

    public InstallFailureTask(PluginInstaller installer, Throwable error) {
        this.installer = installer;
        this.error = error;
    }

    @Override
    public void run() {
        final InstallManager manager = installer.manager;
        final Bundle bundle = installer.bundle;
        // Installs are keyed by provider, plus the version when one is given
        String key = bundle.getString("provider");
        String version = bundle.getString("version");
        if (!TextUtils.isEmpty(version)) {
            key = key + "_" + version;
        }
        // Registry entries are maps whose "listeners" entry holds the listener list; with no entry
        // for the key, nothing is notified. Example: provider p with version 2 looks up p_2, while
        // an empty version looks up p.
        Map map = (Map) manager.registry.installs.get(key);
        if (map != null) {
            for (PluginManager.InstallListener listener : (List<PluginManager.InstallListener>) map.get("listeners")) {
                listener.onInstallFailure(bundle, error);
            }
        }
    }
}
