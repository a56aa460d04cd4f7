/*
 * Sits between engine game-handle creation and the caller. On success it wraps the new engine
 * handle in a GameHandleWrapper built from the stored context, credentials and game key, and gives
 * that wrapper to the outer listener, so callers never receive the bare handle. On failure the
 * error is passed on unchanged.
 */
package app.runtime.wrapper;

import auth.AuthResponse;

import android.content.Context;

import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameHandle;

/**
 * {@link SUDRTGameHandle} 创建结果回调中转。
 * <p>
 * 成功时将原始 {@link SUDRTGameHandle} 包装为 {@link GameHandleWrapper} 再交给外部；
 * 失败时直接透传给外部 {@link SUDRT.GameHandleCreateListener}。
 */
public final class GameHandleCreateWrapper implements SUDRT.GameHandleCreateListener {
    /** 外部创建监听器，最终回调点。 */
    public final SUDRT.GameHandleCreateListener callback;
    /** 创建 {@link GameHandleWrapper} 时需要的 Android Context。 */
    public final Context context;
    /** 游戏凭证，仅透传给 Wrapper。 */
    public final AuthResponse credentials;
    /** 游戏 Key，仅透传给 Wrapper。 */
    public final String gameKey;

    /**
     * 构造创建回调包装器。
     *
     * @param callback   最终回调对象
     * @param context    Android Context，用于 GameHandleWrapper 的 context
     * @param credentials 游戏凭证，透传给 GameHandleWrapper
     * @param gameKey     游戏 Key，透传给 GameHandleWrapper
     */
    public GameHandleCreateWrapper(
        SUDRT.GameHandleCreateListener callback,
        Context context,
        AuthResponse credentials,
        String gameKey
    ) {
        this.callback = callback;
        this.context = context;
        this.credentials = credentials;
        this.gameKey = gameKey;
    }

    /**
     * SDK 成功创建 GameHandle 后的回调入口。
     * <p>
     * 将原始 {@link SUDRTGameHandle} 包装为 {@link GameHandleWrapper}，
     * 再交给外部 {@link SUDRT.GameHandleCreateListener#onSuccess}。
     *
     * @param gameHandle SDK 创建好的游戏句柄
     */
    @Override
    public void onSuccess(SUDRTGameHandle gameHandle) {
        // A new wrapper is built on every success call. Its constructor installs the dispatchers
        // on the engine handle and creates the report session, so this is where reporting gets
        // attached.
        this.callback.onSuccess(
            new GameHandleWrapper(this.context, gameHandle, this.credentials, this.gameKey)
        );
    }

    /**
     * SDK 创建失败时的回调入口，直接透传外部监听器。
     *
     * @param error 异常信息
     */
    @Override
    public void onFailure(Throwable error) {
        this.callback.onFailure(error);
    }
}
