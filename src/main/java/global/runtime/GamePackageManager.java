/*
 * The game package manager the runtime hands out as "rt_manager_game_package"
 * (RenroNia.PackageServiceImpl); the SDK sees it as SUDRTGamePackageManager.
 */
package global.runtime;

import android.os.Bundle;

import global.sud.op.runtime.core.SUDRTGameConfig;

/**
 * Install, sub-package install, removal and listing report their results only through listener
 * objects, while getPackagePath and getGameConfig return their values directly to the caller.
 */
public interface GamePackageManager {
    void installPackage(String packagePath, String gameId, InstallListener listener);

    /**
     * Differs from installPackage only by also taking a sub-package name and a hash string, and
     * reports through the same InstallListener type.
     */
    void installSubPackage(String packagePath, String gameId, String subPackageName, String hash, InstallListener listener);

    void removePackage(String gameId, RemoveListener listener);

    void listPackage(ListListener listener);

    void cancelPackageRequest();

    String getPackagePath(String gameId);

    SUDRTGameConfig getGameConfig(String gameId, String extra);

    interface InstallListener {
        void onInstallStart();

        /**
         * Progress arrives as a float here, whereas PluginPackageManager reports install progress
         * as an int.
         */
        void onInstallProgress(float progress);

        void onInstallSuccess();

        void onInstallFailure(Throwable error);
    }

    interface RemoveListener {
        void onRemoveSuccess();

        void onRemoveFailure(Throwable error);
    }

    interface ListListener {
        void onListSuccess(Bundle[] packages);

        void onListFailure(Throwable error);
    }
}
