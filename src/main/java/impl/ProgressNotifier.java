/*
 * Forwards an install progress fraction from the owning PluginInstaller to every listener registered
 * under that package's key in the installer's registry.
 */
package impl;

import android.os.Bundle;
import android.text.TextUtils;

import RenroNia.ExtractCallback;
import RenroNia.InstallNotifier;
import RenroNia.PluginInstaller;
import global.runtime.PluginPackageManager;

import java.util.List;
import java.util.Map;

public final class ProgressNotifier implements Runnable {

    public final float progress;

    public final ExtractCallback owner;

    public ProgressNotifier(ExtractCallback owner, float progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        final PluginInstaller task = owner.owner;
        final InstallNotifier installer = task.manager;
        final Bundle info = task.bundle;
        // The key is the provider alone, or provider + "_" + version when a version is present;
        // for example, "foo" and "2" give "foo_2".
        String key = info.getString("provider");
        final String version;
        if (!TextUtils.isEmpty(version = info.getString("version"))) {
            key = key + "_" + version;
        }
        final Map entry;
        // With no registry entry there is no listener to notify, so the update is dropped.
        if ((entry = (Map) installer.registry.pendingInstalls.get(key)) != null) {
            final List listeners = (List) entry.get("listeners");
            // Truncates toward zero: 0.456 becomes 45, and 1.0 becomes 100.
            final int percent = (int) (progress * 100.0F);
            for (PluginPackageManager.InstallListener listener : (List<PluginPackageManager.InstallListener>) listeners) {
                listener.onInstallProgress(info, percent);
            }
        }
    }

}
