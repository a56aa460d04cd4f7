/*
 * Maps game package paths under the app's files directory and installs downloaded packages through
 * the runtime's package manager. processDownloadPackage builds a DownloadRecord holding a fresh
 * DownloadResult. It then either fails that result at once or queues an install whose
 * PackageInstallHandler fills it in. handleDownloadResult later reads the record to choose success
 * or failure for its caller. The runtime package manager is looked up from the shared core state on
 * every call, so each entry point has to handle it being absent.
 */
package n;

import download.DownloadCallback;

import pathutil.PathUtils;

import RalnoZa.CoreStateHolder;

import adapter.RuntimeAdapter;

import android.content.Context;
import android.os.Bundle;

import sdkmodel.DownloadResult;

import global.sud.gi.asr.base.BuilderFileLogger;
import global.sud.gi.asr.base.TextFileLogger;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import java.io.File;

import config.ManagerConfig;

import packagemanager.BasePackageManager;

import z0.InstallRequest;
import z0.InstallerHolder;
import z0.PackageInstaller;

public final class GamePackageManager extends BasePackageManager {
    public static final String TAG = "SUDGI " + GamePackageManager.class.getSimpleName();
    public final Context context;
    public final String rootPath;

    public GamePackageManager(Context context, ManagerConfig config) {
        super(config);
        // Every package path is built from this absolute root inside the app's private files
        // directory.
        this.rootPath = new File(context.getFilesDir(), "sud/mgp/csapp").getAbsolutePath();
        new File(context.getFilesDir(), "sud/mgp/csapp/embed").getAbsolutePath();
        context.getAssets();
        this.context = context;
    }

    @Override
    public String joinRootPath(String subPath) {
        // Joins with a single slash and no checks: the subPath "game1/pkg" yields rootPath +
        // "/game1/pkg".
        return rootPath + "/" + subPath;
    }

    @Override
    public String resolvePath(String path) {
        // The path is normalized by PathUtils before joining, so the result always starts with
        // rootPath.
        return joinRootPath(PathUtils.normalize(path));
    }

    @Override
    public void handleDownloadResult(String realPath, Object extendInfo, packagedownload.ExtendInfo info, packagecallback.ExtendResultCallback callback) {
        // Only a DownloadRecord is accepted; any other object, null included, is reported as
        // failure with code -1.
        if (extendInfo instanceof DownloadRecord) {
            DownloadResult result = ((DownloadRecord) extendInfo).result;
            if (result == null) {
                callback.onFailure(-1, "sudResultModel is null", info);
            } else if (result.code == 0) {
                TextFileLogger.log("onDownloadSuccess path=", realPath, "CocosRealSudGamePackageManager");
                SudLogger.d(TAG, "onDownloadSuccess path=" + realPath);
                callback.onSuccess(realPath, info);
            } else {
                BuilderFileLogger.log(new StringBuilder("postDownloadSuccess fail:(").append(result.code).append(")"),
                        result.message, "CocosRealSudGamePackageManager");
                SudLogger.d(TAG, "postDownloadSuccess fail:(" + result.code + ")" + result.message);
                callback.onFailure(result.code, result.message, info);
            }
        } else {
            LogUtils.file("CocosRealSudGamePackageManager", "extendInfo empty");
            SudLogger.d(TAG, "extendInfo empty");
            callback.onFailure(-1, "extendInfo empty", info);
        }
    }

    @Override
    public void processDownloadPackage(File path, packagecallback.InstallCallback callback, DownloadCallback resultListener) {
        LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage");
        DownloadRecord record = new DownloadRecord();
        String packagePath = path.getAbsolutePath();
        DownloadResult downloadResult = new DownloadResult();
        record.result = downloadResult;
        SUDRTGamePackageManager packageManager = getPackageManager();
        // Without the runtime package manager no install can start, so the record is completed at
        // once with code -1 and the listener is called synchronously on this thread.
        if (packageManager == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage SudRuntime2GamePackageManager is null");
            downloadResult.code = -1;
            downloadResult.message = "processDownloadPackage SudRuntime2GamePackageManager is null";
            resultListener.onDownloaded(record);
        } else {
            Bundle bundle = new Bundle();
            // The installer takes the package path and the game id, which is the download's folder name.
            bundle.putString("rt_package_content_path", packagePath);
            bundle.putString("rt_package_game_id", path.getParentFile().getName());
            PackageInstaller installQueue = InstallerHolder.installer;
            PackageInstallHandler installHandler = new PackageInstallHandler(this, callback, resultListener, record, downloadResult);
            // The add and the installNext call happen together under the queue's lock, so
            // concurrent downloads cannot interleave between them.
            synchronized (installQueue) {
                installQueue.queue.add(new InstallRequest(installQueue, bundle, installHandler));
                installQueue.installNext();
            }
        }
    }

    public static SUDRTGamePackageManager getPackageManager() {
        SUDRTGamePackageManager mgr = null;
        RuntimeAdapter rt = CoreStateHolder.sharedState.runtime;
        if (rt == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "getPackageManager sudRuntime2GameRuntime is null");
        } else {
            // Any object under this key that is not a SUDRTGamePackageManager, null included,
            // leaves the result null.
            Object rtMgr = rt.getManager("rt_manager_game_package", null);
            if (rtMgr instanceof SUDRTGamePackageManager) {
                mgr = (SUDRTGamePackageManager) rtMgr;
            }
        }
        return mgr;
    }

    @Override
    public boolean isOnlinePackageInstalled(packageinfo.PackageKey request) {
        SUDRTGamePackageManager originPackageManager = getPackageManager();
        // Both branches return false, so this never reports a package as installed.
        if (originPackageManager == null) {
            LogUtils.file("CocosRealSudGamePackageManager", "isOnlinePackageInstalled return false because packageManager is null");
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String getStreamingAssetsPath(String packagePath) {
        StringBuilder builder = new StringBuilder();
        // 47 is the character code of '/', so everything after the last slash is replaced:
        // "/a/b/pkg.zip" becomes "/a/b/StreamingAssets". For a path with no slash, lastIndexOf
        // returns -1 and substring throws.
        int sep = packagePath.lastIndexOf(47);
        return builder.append(packagePath.substring(0, sep)).append("/StreamingAssets").toString();
    }

    @Override
    public void reportProgress(long receivedSize, String gameId, packagecallback.LoadCallback callback) {
    }
}
