/*
 * Tracks the shared runtime and the loaded game core, and loads the core at most once at a time.
 * loadCore answers at once when a core is loaded, and fails when no runtime exists. While a load
 * is running it queues the listener, and otherwise it starts one load whose JalreLinCallback
 * notifies everyone. createWaiters and runtimeCreating serve the same purpose for runtime creation
 * and are drained by RuntimeCreateCallback.
 */
package RalnoZa;

import adapter.CoreLoadListenerAdapter;
import adapter.RuntimeAdapter;

import android.os.Bundle;
import android.text.TextUtils;

import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;

import java.util.ArrayList;

public final class CoreState {

    public boolean runtimeCreating;
    public ArrayList createWaiters;
    public RuntimeAdapter runtime;
    public boolean coreLoading;
    public SUDRTGameCoreHandle loadedCore;
    public ArrayList coreWaiters;

    public void loadCore(Bundle coreParams, SUDRT.JalreLinListener listener) {
        // A null listener returns before anything else, so no load is started.
        if (listener == null) {
            return;
        }

        // 暗号设定
        if (coreParams != null) {
            // An absent or empty secret key is filled with a fixed default before loading. A null
            // Bundle is passed on unchanged.
            if (TextUtils.isEmpty(coreParams.getString("rt_core_secret_key"))) {
                coreParams.putString("rt_core_secret_key", "YOUR_RT_CORE_SECRET_KEY");
            }
        }
        if (loadedCore != null) {
            listener.onSuccess(loadedCore);
            return;
        }

        final RuntimeAdapter runtime = this.runtime;
        if (runtime == null) {
            listener.onFailure(new RuntimeException("Please successfully invoke createRuntime first"));
            return;
        }

        if (coreLoading) {
            ArrayList list;
            // The waiter list is created on first need and set back to null by JalreLinCallback
            // once drained.
            if ((list = coreWaiters) == null) {
                list = new ArrayList();
                coreWaiters = list;
            }

            list.add(listener);
            return;
        } else {
            // The flag is set before the asynchronous load, so callers arriving meanwhile are
            // queued rather than starting another load.
            coreLoading = true;
            JalreLinCallback innerListener = new JalreLinCallback(this, listener);
            runtime.delegate.loadCore(coreParams, new CoreLoadListenerAdapter(innerListener));
        }
    }
}
