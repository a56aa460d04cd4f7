/*
 * First stage of the load chain: a successful runtime creation starts the shared core load with a
 * JalreLinCallback that points back here, so the same LoadCallback gets the final result, while a
 * creation failure goes straight to that callback.
 */
package jalrelin;

import RalnoZa.CoreStateHolder;

import global.sud.op.runtime.core.SUDRT;

import load.LoadCallback;

public final class RuntimeCreateCallback implements SUDRT.RuntimeCreateListener {

    public final LoadCallback callback;

    public RuntimeCreateCallback(LoadCallback callback){
        this.callback = callback;
    }

    @Override
    public final void onSuccess(SUDRT runtime){
        CoreStateHolder.sharedState.loadCore(null, new JalreLinCallback(this));
    }

    @Override
    public final void onFailure(Throwable throwable){
        callback.onError("createRuntime error:" + throwable);
    }
}
