/*
 * Forwards the result of core loading to an outer listener. A successful runtime is first stored
 * in RuntimeManager.sudRuntime; failures are forwarded untouched.
 */
package runtime.bootstrap;

import global.sud.op.runtime.core.SUDRT;

/**
 * 核心初始化回调转发器。
 * <p>
 * 将初始化结果缓存到 {@link RuntimeManager} 后转发给外部监听器。
 */
public final class RuntimeStoreListener implements SUDRT.RuntimeCreateListener {
    /**
     * 外部运行时创建监听器。
     */
    public final SUDRT.RuntimeCreateListener listener;

    /**
     * 创建转发器。
     *
     * @param listener 外部运行时创建监听器
     */
    public RuntimeStoreListener(SUDRT.RuntimeCreateListener listener) {
        this.listener = listener;
    }

    /**
     * 接收核心初始化成功结果并转发。
     *
     * @param rt SDK 运行时实例
     */
    @Override
    public void onSuccess(SUDRT rt) {
        // The runtime is stored before forwarding, so the listener can already read it from
        // RuntimeManager.
        RuntimeManager.sudRuntime = rt;
        this.listener.onSuccess(rt);
    }

    /**
     * 接收核心初始化失败结果并转发。
     *
     * @param error 初始化失败原因
     */
    @Override
    public void onFailure(Throwable error) {
        this.listener.onFailure(error);
    }
}
