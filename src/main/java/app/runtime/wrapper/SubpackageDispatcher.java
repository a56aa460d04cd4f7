/*
 * Receives subpackage-load requests from the engine handle and sends each to one target on the
 * owning GameHandleWrapper: the subpackageOverride handler when one is set, otherwise the business
 * listener.
 */
package app.runtime.wrapper;

import global.sud.op.runtime.core.SUDRTGameHandle;

import extension.SubpackageLoadListener;

/**
 * 子包加载回调分发器。
 * <p>
 * 优先将子包加载请求转发给 {@link GameHandleWrapper#subpackageOverride}，
 * 否则降级到业务 {@link GameHandleWrapper#subpackageListener}。
 */
public final class SubpackageDispatcher implements SUDRTGameHandle.GameLoadSubpackageListener {
    /** 所属 {@link GameHandleWrapper}，用于获取 subpackageOverride 和 subpackageListener。 */
    public final GameHandleWrapper owner;

    /**
     * 创建子包加载分发器。
     *
     * @param owner 所属 Wrapper
     */
    public SubpackageDispatcher(GameHandleWrapper owner) {
        this.owner = owner;
    }

    /**
     * 子包加载入口。
     * <p>
     * 存在 {@link SubpackageLoadListener} 时优先委托给它处理，否则降级到业务提供的
     * {@link SUDRTGameHandle.GameLoadSubpackageListener}。
     *
     * @param handle          子包加载句柄
     * @param subpackageName  子包名
     * @param path            分包路径
     */
    @Override
    public void onLoadSubpackage(
            SUDRTGameHandle.GameLoadSubpackageHandle handle, String subpackageName, String path
    ) {
        // When the override is set, it handles the request and the business listener is not
        // called. With neither set, the request is not forwarded and the handle is not touched
        // here.
        if (owner.subpackageOverride != null) {
            owner.subpackageOverride.onLoadSubpackage(handle, subpackageName, path);
        } else if (owner.subpackageListener != null) {
            owner.subpackageListener.onLoadSubpackage(handle, subpackageName, path);
        }
    }
}
