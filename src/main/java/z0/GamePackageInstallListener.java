/*
 * Receives package-install events for a GamePackageTask. Progress is only logged. Success moves the
 * load on to installing plugins, and failure ends it through notifyFailure with code -1 and the
 * error text.
 */
package z0;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import loader.GamePackageTask;

public final class GamePackageInstallListener implements SUDRTGamePackageManager.PackageInstallListener {
    private static final String TAG = "SudRuntime2PkgTask";
    public final GamePackageTask owner;

    public GamePackageInstallListener(GamePackageTask owner) {
        this.owner = owner;
    }

    @Override
    public void onInstallStart() {
    }

    @Override
    public void onInstallProgress(float progress) {
        SudLogger.d(GamePackageTask.TAG, "pkg onInstallProgress:" + progress);
        LogUtils.file(TAG, "pkg onInstallProgress:" + progress);
    }

    @Override
    public void onInstallSuccess() {
        LogUtils.file("installSuccess:" + owner.gameId);
        // Plugin installation starts only once the package install has succeeded.
        owner.installPlugins();
    }

    @Override
    public void onInstallFailure(Throwable error) {
        LogUtils.file(TAG, "包安装失败：" + LogUtils.getErrorInfo(error));
        owner.notifyFailure(-1, "package install fail : " + error);
    }
}
