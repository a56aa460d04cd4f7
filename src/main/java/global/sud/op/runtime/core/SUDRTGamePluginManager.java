/*
 * The plugin manager as the SDK gets it from SUDRT.getManager("rt_manager_plugin").
 */
package global.sud.op.runtime.core;

import global.runtime.PluginPackageManager;

public interface SUDRTGamePluginManager extends PluginPackageManager {
    interface PluginInstallListener extends InstallListener {
    }
}
