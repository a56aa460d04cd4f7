/*
 * Receives install events for a downloaded plugin package and reports the result to the
 * PluginTask behind the PluginPackageCallback. Failure goes to notifyFailure with -1; success
 * goes to every callback registered on that task.
 */
package z0;

import android.os.Bundle;

import global.sud.gi.asr.base.LogHelper;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGamePluginManager;

import java.util.ArrayList;

public final class PluginInstallCallback implements SUDRTGamePluginManager.PluginInstallListener {
    public final PluginPackageCallback packageCallback;

    public PluginInstallCallback(PluginPackageCallback packageCallback) {
        this.packageCallback = packageCallback;
    }

    @Override
    public void onInstallStart(Bundle args) {
    }

    @Override
    public void onInstallProgress(Bundle args, int progress) {
        SudLogger.d(PluginTask.TAG, "onInstallProgress:" + progress);
        LogUtils.file("SudRuntime2PluginTask", "onInstallProgress:" + progress);
    }

    @Override
    public void onInstallFailure(Bundle args, Throwable error) {
        LogUtils.file("SudRuntime2PluginTask", "安装插件失败：" + LogUtils.getErrorInfo(error));
        PluginTask session = packageCallback.session;
        String message = "install plugin fail:" + error;
        session.notifyFailure(-1, message);
    }

    @Override
    public void onInstallSuccess(Bundle args) {
        LogHelper.appendAndLog(new StringBuilder("installPluginPackage success:"), packageCallback.packagePath, "SudRuntime2PluginTask");
        // Callbacks run in list order; a PluginLoadCallback among them also advances
        // PluginManager's queue.
        ArrayList callbacks = packageCallback.session.listeners;
        // Size is read once, so callbacks added during the loop are not called.
        int size = callbacks.size();
        for (int i = 0; i < size; i++) {
            TaskListener pluginCallback = (TaskListener) callbacks.get(i);
            pluginCallback.onSuccess();
        }
    }
}
