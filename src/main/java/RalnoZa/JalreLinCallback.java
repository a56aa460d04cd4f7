/*
 * Receives the outcome of one core load started by CoreState.loadCore and passes it on. It first
 * tells the listener that started the load, then every listener queued in coreWaiters while the
 * load was running. On success the core is stored in loadedCore before anyone is notified, so
 * later loadCore calls get it at once. Under the CoreState lock it clears coreLoading and drops
 * the waiter list.
 */
package RalnoZa;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;

import java.util.ArrayList;

public final class JalreLinCallback implements SUDRT.JalreLinListener {
    public final CoreState state;
    public final SUDRT.JalreLinListener listener;

    public JalreLinCallback(CoreState state, SUDRT.JalreLinListener listener) {
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void onSuccess(SUDRTGameCoreHandle core) {
        LogUtils.file("CocosRuntimeMgr", "loadCore success version:" + core.getCoreVersion() + " coreDesc:" + core.getCoreDesc());
        state.loadedCore = core;
        listener.onSuccess(core);
        synchronized (state) {
            // The queue is drained in insertion order, and the list is then set to null rather
            // than emptied.
            state.coreLoading = false;
            ArrayList list = state.coreWaiters;
            if (list != null && list.size() != 0) {
                {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ((SUDRT.JalreLinListener) list.get(i)).onSuccess(core);
                    }
                    state.coreWaiters = null;
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtils.file("CocosRuntimeMgr", "loadCore onFailure:" + LogUtils.getErrorInfo(error));
        listener.onFailure(error);
        synchronized (state) {
            // With coreLoading cleared and loadedCore still null, the next loadCore call starts a
            // fresh attempt.
            state.coreLoading = false;
            ArrayList list = state.coreWaiters;
            if (list != null && list.size() != 0) {
                {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        ((SUDRT.JalreLinListener) list.get(i)).onFailure(error);
                    }
                    state.coreWaiters = null;
                }
            }
        }
    }
}
