/*
 * Relays package-loading events from the package manager to an SUDRTFSMGame without keeping that
 * game alive. Each callback dereferences the weak reference and forwards the event if the game
 * still exists; otherwise it only logs. ProxySudRuntime creates one listener per load request and
 * wraps it in a DownloadCallback.
 */
package app.runtime.proxy;

import global.sud.gi.asr.base.LogHelper;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTFSMGame;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

import java.lang.ref.WeakReference;

import meta.GameMeta;
import z0.LoadCallback;

/**
 * 包加载监听器，用于处理游戏包加载进度和结果的回调。
 * 该类实现了 {@link OnPkgListener} 接口，用于监听游戏包的加载过程，
 * 包括加载进度、加载成功、加载失败等事件。
 * 通过弱引用持有 {@link SUDRTFSMGame} 实例，
 * 将相关回调转发给该实例，并在日志中记录相关信息。
 */
public final class ProxyPkgLoadListener implements LoadCallback {
    /**
     * Weak so that a queued or running download does not pin the game; once the game is collected,
     * later success, failure and progress events are dropped.
     */
    public final WeakReference<SUDRTFSMGame> gameRef; // SUDRTFSMGame 实例的弱引用
    /**
     * Kept only for gameId in log lines; ProxySudRuntime clears params.context right after
     * creating this listener, so context must not be read from here.
     */
    public final SUDRTLoadGameParams params; // 游戏加载参数，包含游戏ID等信息

    /**
     * 构造函数，初始化 ProxyPkgLoadListener 实例。
     *
     * @param params 游戏加载参数，包含游戏ID等信息
     * @param fsmGame 游戏包加载后要处理的 {@link SUDRTFSMGame} 实例
     */
    public ProxyPkgLoadListener(SUDRTLoadGameParams params, SUDRTFSMGame fsmGame) {
        this.params = params;
        LogUtils.file("ProxySudRuntime2FSTAPPImpl", "MyOnPkgListener fsmGame：" + fsmGame);
        gameRef = new WeakReference<SUDRTFSMGame>(fsmGame);
    }

    /**
     * 游戏包加载成功时调用。
     *
     * @param gameInfo 加载成功后的游戏信息（SUDOPGameInfo 实例）
     * @param gameMeta 加载成功后的游戏包信息（GameMeta 实例）
     */
    @Override
    public final void onSuccess(SUDOPGameInfo gameInfo, GameMeta gameMeta) {
        // Logged before the reference check, so every completion is recorded even when the game is
        // gone.
        LogHelper.appendAndLog(new StringBuilder("游戏包加载完成："), params.gameId, "ProxySudRuntime2FSTAPPImpl");

        SUDRTFSMGame game = gameRef.get(); // 尝试获取 SUDRTFSMGame 实例
        if (game != null) {
            game.onSuccess(gameInfo, gameMeta); // 回调 SUDRTFSMGame 的 onSuccess 方法
        } else {
            LogUtils.file("ProxySudRuntime2FSTAPPImpl", "游戏包加载完成：" + params.gameId + " 但是FSMGame为空了");
        }
    }

    /**
     * 游戏包加载失败时调用。
     *
     * @param retCode 错误码，表示加载失败的原因
     * @param retMsg 错误信息，提供详细的失败描述
     */
    @Override
    public final void onFailure(int retCode, String retMsg) {
        // Failure is always logged here; if the game has been collected, nothing further happens
        // and the error is reported nowhere else.
        LogUtils.file("ProxySudRuntime2FSTAPPImpl", "游戏包加载失败 retCode：" + retCode + " retMsg:" + retMsg);

        SUDRTFSMGame game = gameRef.get(); // 尝试获取 SUDRTFSMGame 实例
        if (game != null) {
            game.onFailure(retCode, retMsg); // 回调 SUDRTFSMGame 的 onFailure 方法
        }
    }

    /**
     * 游戏包加载进度更新时调用。
     *
     * @param stage 当前加载的阶段
     * @param retCode 错误码，提供加载的状态
     * @param percent 加载进度百分比
     */
    @Override
    public final void onGameLoadingProgress(int stage, int retCode, int percent) {
        // Unlike the other callbacks, progress is logged only when the game has been collected,
        // and then to both SudLogger and the file log; live games receive progress with no log
        // entry.
        SUDRTFSMGame game = gameRef.get(); // 尝试获取 SUDRTFSMGame 实例
        if (game != null) {
            game.onGameLoadingProgress(stage, retCode, percent); // 回调 SUDRTFSMGame 的 onGameLoadingProgress 方法
        } else {
            // 记录加载进度日志
            SudLogger.d(ProxySudRuntime.TAG, "游戏包加载进度 stage：" + stage + " retCode:" + retCode + " progress:" + percent);
            LogUtils.file("ProxySudRuntime2FSTAPPImpl", "游戏包加载进度 stage：" + stage + " retCode:" + retCode + " progress:" + percent);
        }
    }
}
