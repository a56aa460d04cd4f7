/*
 * Runs plugin loads one at a time from a FIFO list. loadPlugin wires a PluginLoadCallback to a new
 * PluginTask, appends the task and, when it is the only one, calls processQueue, which starts the
 * download of the head task. When that plugin finishes or fails, the callback removes its task and calls processQueue
 * again.
 */
package z0;

import android.os.Bundle;

import download.Downloader;
import global.sud.base.utils.Utils;
import global.sud.gi.asr.base.LogHelper;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGamePluginManager;
import util.HashUtils;

import java.io.File;
import java.util.ArrayList;

public final class PluginManager {
    public final ArrayList pendingPlugins = new ArrayList();

    public synchronized void loadPlugin(Bundle bundle, String packageName, IndexedPluginCallback pluginCallback) {
        LogUtils.file("SudRuntime2PluginMgr", "loadPlugin:" + packageName);
        PluginLoadCallback callback = new PluginLoadCallback(this, pluginCallback);
        PluginTask task = new PluginTask(bundle, packageName, callback);
        // The callback needs its task so it can remove it from pendingPlugins when done.
        callback.installTask = task;
        pendingPlugins.add(task);
        // A task queued behind a running head waits: the head's callback starts it.
        if (pendingPlugins.size() == 1) {
            processQueue();
        }
    }

    public synchronized void processQueue() {
        if (pendingPlugins.size() == 0) {
            return;
        }

        // Only the head is processed, and it stays in the list until its callback removes it.
        PluginTask loadTask = (PluginTask) pendingPlugins.get(0);

        SUDRT sudRuntime = runtime.bootstrap.RuntimeManager.sudRuntime;
        if (sudRuntime == null) {
            LogUtils.file("SudRuntime2PluginTask", "没有创建runtime");
            // Without a runtime, the head task fails at once with -1.
            loadTask.notifyFailure(-1, "Please call createRuntime successfully first");
            return;
        }
        loadTask.pluginManager = (SUDRTGamePluginManager) sudRuntime.getManager("rt_manager_plugin", null);
        String provider = loadTask.bundle.getString("provider");
        String version = loadTask.bundle.getString("version");
        File dir = new File(Utils.getApp().getFilesDir(), "sud/op/rt/download/plugin");
        String saveDir = dir.getAbsolutePath();
        // The file name hashes package name, provider and version, so each version gets its own
        // file; a missing bundle value is concatenated as "null".
        String saveName = HashUtils.hash(loadTask.packageName + provider + version);
        File pkgFile = new File(saveDir, saveName);
        String savePath = pkgFile.getAbsolutePath();
        LogHelper.appendAndLog(new StringBuilder("downloadPlugin:"), loadTask.packageName, "SudRuntime2PluginTask");

        Downloader.INSTANCE.download(loadTask.packageName, saveDir, saveName, new PluginPackageCallback(loadTask, savePath));
    }
}
