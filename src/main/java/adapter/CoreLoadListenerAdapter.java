/*
 * Hands the inner runtime's core load result to an SUDRT.JalreLinListener.
 */
package adapter;

import global.runtime.CoreHandle;
import global.runtime.CoreRuntime;
import global.sud.op.runtime.core.SUDRT;

public final class CoreLoadListenerAdapter implements CoreRuntime.JalreLinCallback {
    public final SUDRT.JalreLinListener listener;

    public CoreLoadListenerAdapter(SUDRT.JalreLinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(CoreHandle coreHandle) {
        // The inner CoreHandle is passed on as is; RuntimeAdapter.createGameHandle later casts the
        // SUDRTGameCoreHandle it gets back to CoreHandle, which relies on this pass-through.
        listener.onSuccess(coreHandle);
    }

    @Override
    public void onFailure(Throwable error) {
        listener.onFailure(error);
    }
}
