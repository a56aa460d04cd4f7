/*
 * Wraps an engine SUDRTGameHandle so reporting, start-option rules and event handlers can be added
 * around it. The constructor installs three dispatchers on the real handle once. After that, the
 * wrapper's setters for state, subpackage and frame listeners only store the business listener in
 * a field that the dispatchers read at call time, while most other calls go straight to the
 * delegate. setGameStartOptions rewrites the option bundle before the game starts. destroy shuts
 * down the delegate, the report timer and the subpackage entries, then creates a new UserDurationTracker
 * for the same game id.
 */
package app.runtime.wrapper;

import auth.AuthResponse;

import adapter.GameHandleAdapter;

import game.GameInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import global.sud.gi.asr.base.AsrLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameAudioSession;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.SUDRTGameMediaPlayerHandle;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.hub.widget.SUDOPGameView;

import gamestart.GameStartRequest;

import java.util.Map;

import extension.HandlerRegistry;
import extension.SaveImageTempHandler;
import extension.SubpackageLoadListener;
import extension.SubpackageLoader;
import extension.SubpackageRequest;
import extension.VideoHandler;

import monitor.DrawFrameCallback;
import monitor.StateReporter;


import z0.UserDurationTracker;

import stats.GameInfoRegistry;

/**
 * {@link SUDRTGameHandle} 增强包装器。
 * <p>
 * 通过监听器链路挂载增强逻辑，其余操作委托给底层句柄。
 * 业务回调通过 {@link GameStateDispatcher}、{@link SubpackageDispatcher}、{@link DrawFrameDispatcher}
 * 转发给上层。
 * <p>
 * 上报时序：当游戏状态进入 RUNNING/PLAYING 时启动定时 Report；
 * 退出 RUNNING/PLAYING 时停止 Report。
 */
public final class GameHandleWrapper implements SUDRTGameHandle {

    // ═══════════════════════════════════════════════════════════════
    // 固有字段
    // ═══════════════════════════════════════════════════════════════

    /** Android Context。 */
    public final Context context;
    /** 当前游戏的凭证，用于创建上报 Session。 */
    public final AuthResponse credentials;
    /** 创建时传入的游戏 Key。 */
    public final String gameKey;
    /** 底层 Runtime 引擎的真实句柄，核心操作（start/stop 等）委托给它。 */
    public final SUDRTGameHandle delegate;

    // ═══════════════════════════════════════════════════════════════
    // 运行时状态
    // ═══════════════════════════════════════════════════════════════

    /** 当前的 gameId，setGameStartOptions() 时写入。 */
    public String gameId;
    /** 上报 Session 的状态容器，destroy() 时重建。 */
    public UserDurationTracker session;
    /** 当前挂载的业务方状态监听器；为 null 时不分发状态变化回调到业务层。 */
    public GameStateChangeListener stateListener;
    /** 状态上报器；存在时接收状态变化回调。 */
    public StateReporter reporter;

    /** 事件注册表。 */
    public final HandlerRegistry registry;
    /** 图片事件处理器。 */
    public final SaveImageTempHandler imageHandler;
    /** 视频事件处理器。 */
    public final VideoHandler videoHandler;
    /** 子包处理器，destroy() 时释放其登记的条目。 */
    public final SubpackageLoadListener subpackageHandler;

    // 业务方注册的回调转发目标（由 Dispatcher 间接触发）
    /** 业务方注册的子包加载回调；通过 SubpackageDispatcher 间接调用。 */
    public SUDRTGameHandle.GameLoadSubpackageListener subpackageListener;
    /** 子包加载覆盖处理器；优先于业务注册的监听器调用。 */
    public SubpackageLoadListener subpackageOverride;
    /** 业务方注册的帧回调监听器，由 DrawFrameDispatcher 在每帧触发。 */
    public GameDrawFrameListener drawFrameListener;
    /** 单帧回调，仅在下一个帧触发时调用一次后自动置 null。 */
    public DrawFrameCallback pendingFrameCallback;

    // ═══════════════════════════════════════════════════════════════
    // 配套组件字段
    // ═══════════════════════════════════════════════════════════════

    /** 游戏视图，由 getGameView() 返回。 */
    public SUDOPGameView gameView;
    /** 宿主提供的包装回调客户端。 */
    public SUDOPWrappedClient wrappedClient;
    /** 游戏启动请求。 */
    public GameStartRequest startRequest;
    /** 最后一次通过 setGameStartOptions() 设置的启动参数。 */
    public Bundle startOptions;
    /** The start that created this handle: its view listener and lifecycle listener. */
    public startgame.GameViewListener viewListener;
    public startgame.LifecycleListener lifecycleListener;

    /**
     * 构造增强的 Runtime GameHandle 包装器。
     * <p>
     * 在构造时完成：注册监听器通道、创建 Session、注入 Handler 链路，并设置帧通道。
     *
     * @param ctx            Android Context
     * @param sdkGameHandle  原始句柄
     * @param credentials    游戏凭证
     * @param runtimeGameKey 游戏 Key
     */
    public GameHandleWrapper(
            Context ctx,
            SUDRTGameHandle sdkGameHandle,
            AuthResponse credentials,
            String runtimeGameKey
    ) {
        // The handle must also be a GameHandleAdapter, because it is cast to that type below for
        // the registry and the image handler; any other handle makes construction throw a
        // ClassCastException.
        this.context = ctx;
        this.delegate = sdkGameHandle;
        this.credentials = credentials;
        this.gameKey = runtimeGameKey;

        // The dispatchers hold this wrapper rather than its listeners, so replacing stateListener
        // or subpackageListener later needs no new registration on the engine.
        GameStateDispatcher sudDispatcher = new GameStateDispatcher(this);
        sdkGameHandle.setGameStateListener(sudDispatcher);
        sdkGameHandle.setGameLoadSubpackageListener(new SubpackageDispatcher(this));

        // Each wrapper has one session, which holds report state such as running, the
        // stopwatch and the interval task.
        session = new UserDurationTracker(credentials);

        // 创建事件注册表
        registry = new HandlerRegistry(
                (GameHandleAdapter) sdkGameHandle
        );
        imageHandler = new SaveImageTempHandler(this, (GameHandleAdapter) sdkGameHandle);
        videoHandler = new VideoHandler(this);
        subpackageHandler = new SubpackageLoadListener(this);

        // imageHandler 不重复加入
        synchronized (registry) {
            // The image handler goes straight into the handler list under the registry lock, and
            // only if it is not already there; the video handler goes through addHandler instead.
            if (!registry.handlers.contains(imageHandler)) {
                registry.handlers.add(imageHandler);
            }
        }
        registry.addHandler(videoHandler);

        // 注册帧通道
        sdkGameHandle.setGameDrawFrameListener(new DrawFrameDispatcher(this));
    }

    /**
     * Stores the id on both the wrapper and the session, then builds the options for the engine.
     * Two keys that callers may not set are removed, per-game config, JS entry and signatures from
     * GameInfoRegistry are added, and runtime types 3 and 4 get a vendor adapter script. The final
     * bundle is kept in startOptions and the delegate's result is returned.
     */
    @Override
    public boolean setGameStartOptions(String gameId, Bundle options) {
        // 存 gameId
        this.gameId = gameId;
        session.reportKey = gameId;

        // 外部不可指定这两项
        if (options != null) {
            // These keys are removed from the caller's own bundle.
            // rt_game_start_opt_custom_js_entry may be set again further down, so only this method
            // decides its value.
            options.remove("rt_runtime_enable_third_script");
            options.remove("rt_game_start_opt_custom_js_entry");
        }
        GameInfo gameInfo = GameInfoRegistry.find(gameId);

        Bundle op = options;
        if (op == null) {
            op = new Bundle();
        }
        // The per-game custom config only fills a gap: a non-empty value already supplied by the
        // caller is kept.
        if (!TextUtils.isEmpty(gameInfo.customConfig) && TextUtils.isEmpty(op.getString("rt_game_start_opt_custom_config"))) {
            op.putString("rt_game_start_opt_custom_config", gameInfo.customConfig);
        }
        // A custom JS entry sets the default-entry disable flag to false and points the package
        // entry at game.js.
        if (gameInfo.customJsEntry) {
            op.putBoolean("rt_game_start_opt_disable_default_js_entry",false);
            op.putString("rt_runtime_game_package_js_enter_path", "game.js");
        }

        // 注入签名
        String signatures = gameInfo.signatures;
        // Signatures are written and logged only when GameInfo has them; a null value leaves any
        // key the caller passed alone.
        if (signatures != null) {
            op.putString("rt_game_start_opt_signatures", signatures);
            LogUtils.file("SudRuntime2GameHandleImpl", "setGameStartOptions rt_game_start_opt_signatures value:" + signatures);
        }

        // 各终端适配，内部判定
        int gameType = gameInfo.runtimeType;
        // Only runtime types 3 and 4 get an adapter script. Vendor types 1, 2 and 3 each map to a
        // bundled rt-assets adapter, and any other vendor type adds nothing. For example,
        // runtimeType 4 with vendor type 3 sets the custom JS entry to the third adapter.
        if (gameType == 3 || gameType == 4) {
            int type = GameInfoRegistry.getVendorType();
            switch (type) {
                case 1://oppo
                    op.putString("rt_game_start_opt_custom_js_entry", "rt-assets:/oppo_adapter.js");
                    break;
                case 2://honor
                    op.putString("rt_game_start_opt_custom_js_entry","rt-assets:/honor_adapter.js");
                    break;
                case 3://xiaomi
                    op.putString("rt_game_start_opt_custom_js_entry","rt-assets:/xiaomi_adapter.js");
                    break;
                default:
                    break;
            }
        }

        // The bundle is kept even when op was created here because the caller passed null.
        startOptions = op;
        return delegate.setGameStartOptions(gameId, op);
    }

    @Override
    public void start(String scene) {
        delegate.start(scene);
    }

    @Override
    public void play() {
        delegate.play();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void stop(String reason) {
        delegate.stop(reason);
    }

    /**
     * The steps run in this order: the engine handle is destroyed, the report timer is stopped,
     * the subpackage entries are released under the shared SubpackageLoadListener.activeLoaders, and finally a
     * new UserDurationTracker with the same gameId replaces the old one. Report state such as
     * running therefore comes from a fresh object.
     */
    @Override
    public void destroy() {
        AsrLogger.log(new StringBuilder("destroy gameId:"), this.gameId, "SudRuntime2GameHandleImpl");
        delegate.destroy();
        // 停止上报定时器
        session.stopTimer();

        // 释放子包处理器登记的条目
        synchronized (SubpackageLoadListener.activeLoaders) {
            // Each entry is released with its own key before the map is cleared, so every entry
            // gets its release call before it is removed.
            for (Object item : subpackageHandler.loaders.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                ((SubpackageLoader) entry.getValue()).release((SubpackageRequest) entry.getKey());
            }
            subpackageHandler.loaders.clear();
        }

        // 重置会话状态
        session = new UserDurationTracker(credentials);
        session.reportKey = this.gameId;
    }

    /**
     * Returns only what has been assigned to the public gameView field; nothing in this class sets
     * it or asks the delegate for a view.
     */
    @Override
    public View getGameView() {
        return gameView;
    }

    /**
     * 设置游戏屏幕状态变化监听器。
     * <p>
     * 直接转发给 delegate，不做额外处理。
     *
     * @param listener 屏幕状态变化监听器
     */
    @Override
    public void setGameScreenStateChangeListener(SUDRTGameHandle.GameScreenStateChangeListener listener) {
        delegate.setGameScreenStateChangeListener(listener);
    }

    /**
     * 获取游戏音频会话。
     * <p>
     * 直接转发给 delegate，不做额外处理。
     *
     * @return 游戏音频会话
     */
    @Override
    public SUDRTGameAudioSession getGameAudioSession() {
        return delegate.getGameAudioSession();
    }

    /**
     * 获取指定的媒体播放器句柄。
     * <p>
     * 直接转发给 delegate，不做额外处理。
     *
     * @param playerId 播放器 ID
     * @return 媒体播放器句柄
     */
    @Override
    public SUDRTGameMediaPlayerHandle getMediaPlayerHandle(long playerId) {
        return delegate.getMediaPlayerHandle(playerId);
    }

    /**
     * 设置媒体播放器创建监听器。
     * <p>
     * 直接转发给 delegate，不做额外处理。
     *
     * @param listener 媒体播放器创建监听器
     */
    @Override
    public void setMediaPlayerCreatedListener(SUDRTGameHandle.MediaPlayerCreatedListener listener) {
        delegate.setMediaPlayerCreatedListener(listener);
    }

    /**
     * 注册扩展客户端。
     * <p>
     * 拦截 "sud" 命名空间，其他命名空间直接转发给 delegate。
     *
     * @param namespace 命名空间（大小写不敏感）
     * @param client 扩展客户端实例
     */
    @Override
    public void registerExtendedClient(String namespace, Object client) {
        // The check ignores case, so "sud", "Sud" and "SUD" are all refused and only logged; the
        // delegate never receives them.
        if ("sud".equalsIgnoreCase(namespace)) {
            LogUtils.file("SudRuntime2GameHandleImpl", "registerExtendedClient\u4e0d\u5141\u8bb8\u5916\u90e8\u8bbe\u7f6esud\u7684\u547d\u540d\u7a7a\u95f4");
        } else {
            delegate.registerExtendedClient(namespace, client);
        }
    }

    @Override
    public int getGameState() {
        return delegate.getGameState();
    }

    /**
     * The listener is stored, not forwarded. The engine keeps the GameStateDispatcher installed by
     * the constructor, which calls this listener after its own reporting work.
     */
    @Override
    public void setGameStateListener(SUDRTGameHandle.GameStateChangeListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setGameFatalErrorListener(SUDRTGameHandle.GameFatalErrorListener listener) {
        delegate.setGameFatalErrorListener(listener);
    }

    @Override
    public void setGameQueryExitListener(SUDRTGameHandle.GameQueryExitListener listener) {
        delegate.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(SUDRTGameHandle.GameQueryPermissionListener listener) {
        delegate.setGameQueryPermissionListener(listener);
    }

    @Override
    public void setGameQuerySystemPermissionListener(SUDRTGameHandle.GameQuerySystemPermissionListener listener) {
        delegate.setGameQuerySystemPermissionListener(listener);
    }

    @Override
    public void setGameQueryClipboardListener(SUDRTGameHandle.GameQueryClipboardListener listener) {
        delegate.setGameQueryClipboardListener(listener);
    }

    /**
     * The listener is only stored; SubpackageDispatcher uses it when no subpackageOverride is set.
     */
    @Override
    public void setGameLoadSubpackageListener(SUDRTGameHandle.GameLoadSubpackageListener listener) {
        this.subpackageListener = listener;
    }

    /**
     * The listener is only stored; DrawFrameDispatcher calls it on every frame, after any pending
     * one-shot callback.
     */
    @Override
    public void setGameDrawFrameListener(SUDRTGameHandle.GameDrawFrameListener listener) {
        this.drawFrameListener = listener;
    }

    @Override
    public void create() {
        delegate.create();
    }
}
