/*
 * Reports one plugin's progress and result to a GamePackageTask, with index picking that plugin's
 * ProgressState in pluginStates. Progress writes cur and total there before asking the task to
 * update, and failure goes straight to notifyFailure.
 */
package z0;

import loader.GamePackageTask;

public final class IndexedPluginCallback implements TaskListener {
    public final int index;
    public final GamePackageTask owner;

    public IndexedPluginCallback(GamePackageTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onSuccess() {
        owner.onPluginInstalled(index);
    }

    @Override
    public void onProgress(long cur, long total) {
        ProgressState progress = this.owner.pluginStates.get(index);
        progress.downloaded = cur;
        progress.total = total;
        owner.updateProgress();
    }

    @Override
    public void onFailure(int code, String message) {
        owner.notifyFailure(code, message);
    }
}
