/*
 * The game package manager as the SDK gets it from SUDRT.getManager("rt_manager_game_package").
 */
package global.sud.op.runtime.core;

import global.runtime.GamePackageManager;

public interface SUDRTGamePackageManager extends GamePackageManager {
    interface PackageInstallListener extends InstallListener {
    }
}
