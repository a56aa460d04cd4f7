/*
 * Turns package download events into task progress between 0 and 40 and hands the finished file to
 * a background install.
 */
package loader;

import download.Downloader.DownloadCallback;
import u.ThreadPools;
import z0.FidTask;

/**
 * 下载进度及结果回调，转交给关联的 {@link GamePackageTask}。
 */
public final class DownloadProgressCallback implements DownloadCallback {

    public final GamePackageTask task;

    public DownloadProgressCallback(GamePackageTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(long downloaded, long total) {
        int max = 40;
        // A complete download pins progress and its base at 40, which also avoids dividing when
        // both counts are 0. Otherwise progress is 40 * downloaded / total in long arithmetic, so
        // 3 of 10 bytes gives 12, and a negative result becomes 0.
        if (downloaded == total) {
            task.progress = max;
            task.baseProgress = max;
        } else {
            int progress = (int) (max * downloaded / total);
            task.progress = Math.max(progress, 0);
        }
        task.notifyProgress(2, 0, task.progress);
    }

    @Override
    public final void onDownloaded(String filePath) {
        ThreadPools.executor.execute(new FidTask(task, filePath, true));
    }

    @Override
    public final void onError(int code, String err) {
        task.notifyFailure(code, err);
    }
}
