/*
 * Stand-in for the GI host framework (not available here): the base of a package-manager plug-in. The host calls the abstract methods, keeps the
 * downloads it handed on in downloadQueue, and loads a package again through retryLoad.
 */
package packagemanager;

import config.ManagerConfig;
import download.DownloadCallback;
import packagecallback.ExtendResultCallback;
import packagecallback.InstallCallback;
import packagecallback.LoadCallback;
import packagedownload.ExtendInfo;
import packageinfo.PackageKey;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePackageManager {
    public final List<InstallCallback> downloadQueue = new CopyOnWriteArrayList<>();

    public BasePackageManager(ManagerConfig config) {
    }

    public abstract String joinRootPath(String subPath);

    public abstract String resolvePath(String path);

    public abstract void handleDownloadResult(String realPath, Object extendInfo, ExtendInfo info, ExtendResultCallback callback);

    public abstract void processDownloadPackage(File path, InstallCallback callback, DownloadCallback resultListener);

    public abstract boolean isOnlinePackageInstalled(PackageKey request);

    public abstract String getStreamingAssetsPath(String packagePath);

    public abstract void reportProgress(long receivedSize, String gameId, LoadCallback callback);

    /** Starts the load of path again; the host's load begins by reporting progress 0 to the plug-in. */
    public void retryLoad(int flags, long timestamp, String path, LoadCallback callback) {
        reportProgress(0, path, callback);
    }
}
