/*
 * Wraps a runtime-creation callback. A created SUDRT is wrapped in a GameRuntimeWrapper and stored in
 * RuntimeManager.runtimeWrapper, and the wrapped listener receives that wrapper instead of the raw
 * instance. Failures pass through unchanged.
 */
package runtime.bootstrap;

import global.sud.op.runtime.core.SUDRT;

import app.runtime.wrapper.GameRuntimeWrapper;

/**
 * 创建 Runtime 回调适配器。
 * <p>
 * 用于在回调中缓存创建成功的 {@link SUDRT}，并向外暴露 {@link GameRuntimeWrapper}。
 */
public final class RuntimeListenerWrapper implements SUDRT.RuntimeCreateListener {
    /**
     * 原始创建回调。
     */
    public final SUDRT.RuntimeCreateListener listener;

    /**
     * 创建监听包装器。
     *
     * @param listener 原始创建回调
     */
    public RuntimeListenerWrapper(SUDRT.RuntimeCreateListener listener) {
        this.listener = listener;
    }

    /**
     * 创建成功后缓存运行时并返回包装对象。
     *
     * @param sudrt 原始运行时实例
     */
    @Override
    public void onSuccess(SUDRT sudrt) {
        // The static field is set before the listener runs, so any code the listener reaches
        // already sees the new wrapper.
        RuntimeManager.runtimeWrapper = new GameRuntimeWrapper(sudrt);
        this.listener.onSuccess(RuntimeManager.runtimeWrapper);
    }

    /**
     * 透传创建失败回调。
     *
     * @param t 失败原因
     */
    @Override
    public void onFailure(Throwable t) {
        if (this.listener != null) {
            this.listener.onFailure(t);
        }
    }
}
