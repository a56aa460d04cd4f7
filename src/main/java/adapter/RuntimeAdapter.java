/*
 * The inner runtime (global.runtime.CoreRuntime, i.e. runtime.RuntimeImpl) as the SDK's SUDRT:
 * core handles and game handles cross over through CoreLoadListenerAdapter and GameHandleAdapter.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import global.runtime.CoreHandle;
import global.runtime.CoreRuntime;
import global.runtime.GameStateSource;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTFSMGame;
import global.sud.op.runtime.core.SUDRTFSTAPP;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

public final class RuntimeAdapter implements SUDRT {
    public final CoreRuntime delegate;

    public RuntimeAdapter(CoreRuntime delegate) {
        this.delegate = delegate;
    }

    @Override
    public void loadCore(Bundle coreParams, JalreLinListener listener) {
        // The SDK listener is wrapped so the inner runtime's core handle reaches it as an
        // SUDRTGameCoreHandle.
        delegate.loadCore(coreParams, new CoreLoadListenerAdapter(listener));
    }

    @Override
    public void createGameHandle(Context context, Bundle options, SUDRTGameCoreHandle coreHandle, final GameHandleCreateListener listener) {
        // The cast holds for core handles that came from loadCore through CoreLoadListenerAdapter;
        // any other SUDRTGameCoreHandle implementation throws ClassCastException here.
        delegate.createGameHandle(context, options, (CoreHandle) coreHandle, new CoreRuntime.GameHandleCallback() {
            @Override
            public void onSuccess(GameStateSource gameHandle) {
                // Every successful creation is wrapped in a new GameHandleAdapter, which
                // GameHandleCreateListener depends on when it casts the handle to reach the
                // delegate.
                listener.onSuccess(new GameHandleAdapter(gameHandle));
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(error);
            }
        });
    }

    @Override
    public Object getManager(String name, Bundle options) {
        return delegate.getManager(name, options);
    }

    @Override
    public void cleanUpExpiredTemporaryFiles(int days, CleanUpExpiredTemporaryFilesListener listener) {
        // days and the listener go to the inner runtime unchanged, the same runtime cancelCleanUp
        // below forwards to.
        delegate.cleanUpExpiredTemporaryFiles(days, listener);
    }

    @Override
    public void cancelCleanUp() {
        delegate.cancelCleanUp();
    }

    @Override
    public String getRuntimeVersion() {
        return delegate.getRuntimeVersion();
    }

    @Override
    public String getRuntimeDescription() {
        // The SDK's description method maps onto the inner runtime's getRuntimeDesc.
        return delegate.getRuntimeDesc();
    }

    /** The inner runtime loads no packages; the SDK's wrapper (GameRuntimeWrapper) does. */
    @Override
    public SUDRTFSTAPP loadPackage(SUDRTLoadGameParams params, SUDRTFSMGame game) {
        return null;
    }
}
