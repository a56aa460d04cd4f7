/*
 * Carries the load arguments through runtime creation. On success it starts a core load whose
 * JalreLinCallback sends the same arguments to GamePackageManager.retryLoad. On creation failure
 * it calls retryLoad directly and skips the core load.
 */
package n;

import RalnoZa.CoreStateHolder;

import auth.AuthResponse;

import opcore.RuntimeManager;

import global.sud.op.runtime.core.SUDRT;

public final class RuntimeCreateHandler implements SUDRT.RuntimeCreateListener {
    public final GamePackageManager owner;
    public final int flags;
    public final long timestamp;
    public final String path;
    public final packagecallback.LoadCallback callback;

    public RuntimeCreateHandler(GamePackageManager owner, int flags, long timestamp, String path, packagecallback.LoadCallback callback) {
        this.owner = owner;
        this.flags = flags;
        this.timestamp = timestamp;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void onSuccess(SUDRT runtime) {
        AuthResponse cfg = RuntimeManager.session;

        // Passing this handler to the JalreLinCallback lets the stored arguments reach retryLoad
        // whichever way the core load ends.
        CoreStateHolder.sharedState.loadCore(null, new JalreLinCallback(this));
    }

    @Override
    public void onFailure(Throwable error) {
        owner.retryLoad(flags, timestamp, path, callback);
    }
}
