/*
 * Reports one plugin's progress and result to a GameLoadTask, with index picking that plugin's
 * DownloadProgress in progressList. Progress writes cur and total there before asking the task to
 * update, and failure goes straight to notifyFailure.
 */
package z0;

public final class IndexedPluginCallback implements PluginCallback {
    public final int index;
    public final GameLoadTask owner;

    public IndexedPluginCallback(GameLoadTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onSuccess() {
        owner.onPluginInstalled(index);
    }

    @Override
    public void onProgress(long cur, long total) {
        DownloadProgress progress = (DownloadProgress) this.owner.progressList.get(index);
        progress.downloaded = cur;
        progress.total = total;
        owner.updateProgress();
    }

    @Override
    public void onFailure(int code, String message) {
        owner.notifyFailure(code, message);
    }
}
