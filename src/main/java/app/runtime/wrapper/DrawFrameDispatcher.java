/*
 * Registered on the engine handle as its frame listener. Each frame goes to two targets held on
 * the owning GameHandleWrapper: first a one-shot callback, which is dropped after the first frame
 * it receives, then the persistent business listener.
 */
package app.runtime.wrapper;

import global.sud.op.runtime.core.SUDRTGameHandle;

import monitor.DrawFrameCallback;

/**
 * 帧回调分发器。
 * <p>
 * 同时处理一次性的 {@link GameHandleWrapper#pendingFrameCallback} 和
 * 业务侧注册的 {@link SUDRTGameHandle.GameDrawFrameListener}（持久）。
 */
public final class DrawFrameDispatcher implements SUDRTGameHandle.GameDrawFrameListener {
    /** 所属 {@link GameHandleWrapper}，用于回调时读取其帧回调。 */
    public final GameHandleWrapper owner;

    /**
     * 创建帧分发器。
     *
     * @param owner 所属 Wrapper
     */
    public DrawFrameDispatcher(GameHandleWrapper owner) {
        this.owner = owner;
    }

    /**
     * 帧回调入口。
     * <p>
     * 先投递并清空一次性帧回调（若存在），
     * 然后转发给业务的 {@link SUDRTGameHandle.GameDrawFrameListener}（若存在）。
     *
     * @param frameTimeNanos 帧时间戳
     */
    @Override
    public void onDrawFrame(long frameTimeNanos) {
        // 首先投递给一次性帧回调
        DrawFrameCallback pending = owner.pendingFrameCallback;
        if (pending != null) {
            // The callback is cleared before it runs, so each pending callback receives exactly
            // one frame time, and one it registers while running waits for the next frame.
            owner.pendingFrameCallback = null;
            pending.onDrawFrame(frameTimeNanos);
        }
        SUDRTGameHandle.GameDrawFrameListener listener = owner.drawFrameListener;
        if (listener != null) {
            listener.onDrawFrame(frameTimeNanos);
        }
    }
}
