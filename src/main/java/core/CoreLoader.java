/*
 * Creates the runtime for runtime.bootstrap.RuntimeManager: builds runtime.RuntimeImpl off the
 * main thread and reports it on the main thread through RalnoZa.RuntimeCreateCallback, which
 * publishes it as the shared SUDRT and answers every queued caller.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import RalnoZa.RuntimeCreateCallback;

import launch.CoreLoadRequest;
import runtime.RuntimeImpl;
import runtime.bootstrap.RuntimeStoreListener;

public final class CoreLoader {
    public final RuntimeStoreListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CoreLoader(RuntimeStoreListener listener) {
        this.listener = listener;
    }

    public void onSuccess(final CoreLoadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final RuntimeImpl runtime = new RuntimeImpl(request.context, request.options);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new RuntimeCreateCallback(listener).onSuccess(runtime);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CoreLoader.this.onFailure(e);
                        }
                    });
                }
            }
        }, "sud-runtime-create").start();
    }

    public void onFailure(Exception e) {
        new RuntimeCreateCallback(listener).onFailure(e);
    }
}
