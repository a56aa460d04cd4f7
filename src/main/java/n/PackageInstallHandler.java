/*
 * Receives install events for one downloaded package and reports the outcome to the download
 * listener, ignoring start and progress events. Success and failure both end in a single
 * onDownloaded call with the same DownloadRecord, so the listener can tell them apart only by the
 * DownloadResult code and message.
 */
package n;

import download.DownloadCallback;

import sdkmodel.DownloadResult;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

public final class PackageInstallHandler implements SUDRTGamePackageManager.PackageInstallListener {

    public final GamePackageManager manager;
    public final packagecallback.InstallCallback callback;
    public final DownloadCallback resultListener;
    public final DownloadRecord record;
    public final DownloadResult result;

    public PackageInstallHandler(GamePackageManager manager,
                                 packagecallback.InstallCallback callback,
                                 DownloadCallback resultListener,
                                 DownloadRecord record,
                                 DownloadResult result) {
        this.manager = manager;
        this.callback = callback;
        this.resultListener = resultListener;
        this.record = record;
        this.result = result;
    }

    @Override
    public void onInstallStart() {

    }

    @Override
    public void onInstallProgress(float v) {

    }

    @Override
    public void onInstallSuccess() {
        // The finish time is stamped and the callback is dropped from the manager's download queue
        // before the listener is told, so the queue no longer holds it when onDownloaded runs.
        callback.finishTime = System.currentTimeMillis();
        manager.downloadQueue.remove(callback);
        manager.getStreamingAssetsPath(callback.path);
        resultListener.onDownloaded(record);
    }

    @Override
    public void onInstallFailure(Throwable throwable) {
        LogUtils.file("CocosRealSudGamePackageManager", "processDownloadPackage onInstallFailure:" + LogUtils.getErrorInfo(throwable));
        // -1 marks failure; handleDownloadResult treats any nonzero code as failure and passes
        // this message on to its caller.
        result.code = -1;
        result.message = "processDownloadPackage onInstallFailure:" + throwable;
        resultListener.onDownloaded(record);
    }
}
