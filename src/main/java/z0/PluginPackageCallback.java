/*
 * Relays download progress to every listener on the shared PluginTask. When the download succeeds,
 * it writes this callback's package path into the task's bundle and asks the task's plugin manager
 * to install from that bundle, and PluginInstallListener receives the result. A download failure
 * goes to all task listeners.
 */
package z0;

import download.Downloader;
import global.sud.gi.asr.base.LogHelper;

import java.util.ArrayList;

/**
 * 下载完成，获取到插件包文件下来路径后，调用 安装插件pkg文件 接口，进行安装
 */
public final class PluginPackageCallback implements Downloader.DownloadCallback {

    public final PluginTask session;
    public final String packagePath;


    public PluginPackageCallback(PluginTask session, String packagePath) {
        this.session = session;
        this.packagePath = packagePath;
    }


    @Override
    public void onProgress(long downloaded, long total) {
        ArrayList listeners = session.listeners;
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ((TaskListener) listeners.get(i)).onProgress(downloaded, total);
        }
    }


    @Override
    public void onDownloaded(String localPath) {
        // The path stored here is the one given at construction, not the localPath the downloader
        // reports; the task's pluginManager must already be set.
        session.bundle.putString("rt_plugin_package_path", packagePath);
        session.bundle.putBoolean("rt_plugin_package_is_extract_mode", false);
        LogHelper.log(new StringBuilder("installPluginPackage:"), packagePath, "SudRuntime2PluginTask");
        session.pluginManager.installPluginPackage(session.bundle, new PluginInstallCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        session.notifyFailure(errorCode, errorMsg);
    }
}
