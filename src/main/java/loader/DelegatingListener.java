/*
 * Forwards a task's callbacks to a proxy listener. On success or failure it then removes its task
 * from the queue's pending list and calls flushPending(), while holding the queue's lock. The task
 * field must be set before a terminal callback, since it is what gets removed.
 */
package loader;

import global.sud.op.runtime.core.model.SUDOPGameInfo;
import meta.GameMeta;
import app.runtime.proxy.ProxyPkgLoadListener;

public final class DelegatingListener implements z0.LoadCallback {
    public final z0.PendingTaskQueue owner;
    public final ProxyPkgLoadListener delegate;
    public GamePackageTask task;

    public DelegatingListener(z0.PendingTaskQueue owner, ProxyPkgLoadListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(SUDOPGameInfo info, GameMeta meta) {
        delegate.onSuccess(info, meta);
        synchronized (owner) {
            owner.pending.remove(task);
            owner.flushPending();
        }
    }

    @Override
    public final void onFailure(int errorCode, String errorMsg) {
        delegate.onFailure(errorCode, errorMsg);
        synchronized (owner) {
            owner.pending.remove(task);
            owner.flushPending();
        }
    }

    @Override
    public final void onGameLoadingProgress(int step, int errorCode, int progress) {
        // Progress is forwarded without taking the queue lock.
        delegate.onGameLoadingProgress(step, errorCode, progress);
    }
}
