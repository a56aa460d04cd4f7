/*
 * Completes the shared runtime creation. On success it wraps the CoreRuntime in a
 * RuntimeAdapter and publishes it to CoreStateHolder.sharedState and RuntimeManager. It then
 * notifies the primary listener, and after that every caller queued in createWaiters. Under the
 * CoreState lock it clears runtimeCreating and drops the waiter list once each waiter has been
 * told. Failure follows the same order with the error.
 */
package RalnoZa;

import adapter.RuntimeAdapter;

import adapter.RuntimeLogPrinter;
import runtime.bootstrap.RuntimeManager;
import runtime.bootstrap.RuntimeStoreListener;

import global.sud.op.runtime.core.SUDRT;
import global.runtime.CoreRuntime;

import java.util.ArrayList;

/**
 * game rt runtime 创建回调
 */
public final class RuntimeCreateCallback implements CoreRuntime.CreateListener {
    public final RuntimeStoreListener coreCallback;

    public RuntimeCreateCallback(RuntimeStoreListener coreCallback) {
        this.coreCallback = coreCallback;
    }

    @Override
    public void onSuccess(CoreRuntime runtime) {
        RuntimeAdapter delegate = new RuntimeAdapter(runtime);
        CoreState coreState = CoreStateHolder.sharedState;
        // The runtime is published before any listener runs, so a listener that immediately calls
        // loadCore finds it set.
        coreState.runtime = delegate;
        RuntimeManager.sudRuntime = delegate;
        coreCallback.listener.onSuccess(delegate);
        // The flag and the waiter list are changed together under the CoreState lock.
        synchronized (coreState) {
            coreState.runtimeCreating = false;
            ArrayList list = coreState.createWaiters;
            if (list != null && list.size() != 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((SUDRT.RuntimeCreateListener) list.get(i)).onSuccess(delegate);
                }
                coreState.createWaiters = null;
            }
        }

        // Runtime log forwarding is attached only after all listeners have been notified.
        runtime.setRuntimeLogListener(new RuntimeLogPrinter());
    }

    @Override
    public void onFailure(Throwable failure) {
        // On failure the shared runtime fields are left as they were.
        coreCallback.listener.onFailure(failure);

        CoreState coreState = CoreStateHolder.sharedState;
        synchronized (coreState) {
            coreState.runtimeCreating = false;
            ArrayList list = coreState.createWaiters;
            if (list != null && list.size() != 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ((SUDRT.RuntimeCreateListener) list.get(i)).onFailure(failure);
                }
                coreState.createWaiters = null;
            }
        }

    }
}
