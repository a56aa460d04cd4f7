/*
 * The plugin manager the runtime hands out as "rt_manager_plugin" (RenroNia.PluginManager); the
 * SDK sees it as SUDRTGamePluginManager.
 */
package global.runtime;

import android.os.Bundle;

/**
 * Plugins are identified by a Bundle rather than a game id String; install, list and uninstall
 * report through listeners, while getPluginInfo returns its Bundle directly.
 */
public interface PluginPackageManager {
    Bundle getPluginInfo(Bundle plugin);

    void installPluginPackage(Bundle plugin, InstallListener listener);

    void listPlugin(PluginListListener listener);

    void uninstallPluginPackage(Bundle plugin, PluginUninstallListener listener);

    void cancelPluginRequest();

    interface InstallListener {
        /**
         * Every install callback receives the plugin Bundle, so one listener can tell several
         * concurrent installs apart.
         */
        void onInstallStart(Bundle plugin);

        void onInstallProgress(Bundle plugin, int progress);

        void onInstallSuccess(Bundle plugin);

        void onInstallFailure(Bundle plugin, Throwable error);
    }

    interface PluginListListener {
        void onListSuccess(Bundle[] plugins);

        void onListFailure(Throwable error);
    }

    interface PluginUninstallListener {
        /**
         * Unlike the install callbacks, uninstall results carry no plugin Bundle.
         */
        void onUninstallSuccess();

        void onUninstallFailure(Throwable error);
    }
}
