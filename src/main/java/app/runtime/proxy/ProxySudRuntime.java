/*
 * Starts a game package download as soon as it is constructed. It wraps the state machine in a
 * ProxyPkgLoadListener, builds a linked DownloadCallback and DownloadTask pair, queues the task on
 * the shared PkgManager and then drops params.context. Queueing and flushing happen while holding
 * the PkgManager's monitor, so they do not interleave with other code synchronizing on that
 * manager.
 */
package app.runtime.proxy;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTFSMGame;
import global.sud.op.runtime.core.SUDRTFSTAPP;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

import loader.DelegatingListener;
import loader.GamePackageTask;
import pkg.PkgManagerHolder;
import z0.PendingTaskQueue;

/**
 * 游戏加载流程代理类。
 * <p>
 * 该类接收加载参数与 {@link SUDRTFSMGame} 实例，
 * 并委托给 {@link PkgManager} 管理器下载游戏包。
 */
public final class ProxySudRuntime implements SUDRTFSTAPP {

    // 日志标签，统一前缀 “SUDGI”
    public static final String TAG = "SUDGI " + ProxySudRuntime.class.getSimpleName();

    // 关联的游戏状态机实例
    public final SUDRTFSMGame game;

    /**
     * 构造函数
     * @param params 游戏加载参数（包含 gameId、context 等）
     * @param fsmGame 所属的游戏运行时状态机实例
     */
    public ProxySudRuntime(SUDRTLoadGameParams params, SUDRTFSMGame fsmGame) {
        this.game = fsmGame;

        // 获取包管理器单例
        PendingTaskQueue pkgManager = PkgManagerHolder.instance;

        // 创建包加载监听器（监听下载完成、失败等事件）
        ProxyPkgLoadListener onPkgListener = new ProxyPkgLoadListener(params, fsmGame);

        // 同步块，防止多线程并发操作下载逻辑
        synchronized (pkgManager) {
            // 日志记录
            LogUtils.file("SudRuntime2PkgMgr", "downloadPackage:" + params.gameId);
            SudLogger.d(PendingTaskQueue.TAG, "downloadPackage:" + params.gameId);

            // 构造下载任务，回调与任务互相引用
            DelegatingListener callback = new DelegatingListener(pkgManager, onPkgListener);
            GamePackageTask task = new GamePackageTask(params, callback);
            // The back-link is set before the task is queued and flushed, so it is already in
            // place if flushPending starts the task at once.
            callback.task = task;

            // 将任务加入待下载列表
            pkgManager.pending.add(task);

            // 执行待下载任务
            pkgManager.flushPending();
        }

        // 清除对 context 的引用
        params.context = null;
    }
}
