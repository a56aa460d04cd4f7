/*
 * Tells every listener registered for a matching pending install that it started or succeeded, passing the
 * same info bundle to each.
 */
package RenroNia;

import android.os.Bundle;
import android.text.TextUtils;

import global.runtime.PluginPackageManager;

import java.util.List;
import java.util.Map;

public final class InstallNotifier {
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LISTENERS = "listeners";

    public final PluginManager registry;

    public InstallNotifier(PluginManager registry) {
        this.registry = registry;
    }

    public void onInstallStart(Bundle info) {
        String key = info.getString(KEY_PROVIDER);
        String version = info.getString(KEY_VERSION);
        if (!TextUtils.isEmpty(version)) {
            key = key + "_" + version;
        }
        Map task = (Map) registry.pendingInstalls.get(key);
        if (task == null) {
            return;
        }
        for (Object listener : (List) task.get(KEY_LISTENERS)) {
            ((PluginPackageManager.InstallListener) listener).onInstallStart(info);
        }
    }

    public void notifyInstallSuccess(Bundle info) {
        // The key is the provider alone, or provider and version joined by an underscore when a
        // version is present. For example, provider p and version 2 give the key p_2.
        String key = info.getString(KEY_PROVIDER);
        String version = info.getString(KEY_VERSION);
        if (!TextUtils.isEmpty(version)) {
            key = key + "_" + version;
        }
        // No matching task means nobody is waiting, and the call returns quietly. The entry is
        // taken out of pendingInstalls, so a later install of the same plugin starts afresh.
        Map task = (Map) registry.pendingInstalls.remove(key);
        if (task == null) {
            return;
        }
        List listeners = (List) task.get(KEY_LISTENERS);
        for (Object listener : listeners) {
            ((PluginPackageManager.InstallListener) listener).onInstallSuccess(info);
        }
    }
}
