/*
 * Holds GamePackageTask objects waiting to load, and starts only those that would not collide with a
 * load already running for the same game.
 */
package z0;

import java.util.ArrayList;

public final class PendingTaskQueue {
    public static final String TAG = "SUDGI " + PendingTaskQueue.class.getSimpleName();
    public final ArrayList pending = new ArrayList();

    public synchronized void flushPending() {
        if (this.pending.size() == 0) {
            return;
        }
        for (int i = 0; i < this.pending.size(); i++) {
            loader.GamePackageTask task = (loader.GamePackageTask) this.pending.get(i);
            int j = 0;
            // 没有同gameId的任务在加载中时才启动
            while (true) {
                if (j < this.pending.size()) {
                    loader.GamePackageTask other = (loader.GamePackageTask) this.pending.get(j);
                    // The scan includes the task itself, so a task whose isLoading is set never
                    // starts again here; gameIds are compared ignoring case, so "abc" and "ABC"
                    // block each other.
                    if (!other.isLoading || !other.gameId.equalsIgnoreCase(task.gameId)) {
                        j++;
                        continue;
                    }
                } else {
                    task.start();
                }
                break;
            }
        }
    }
}
