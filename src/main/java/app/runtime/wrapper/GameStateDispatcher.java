/*
 * Listens to engine state changes for one GameHandleWrapper, logs each transition with readable
 * state names, and drives run-time reporting on its UserDurationTracker. The first entry into the running
 * or playing state starts a stopwatch, sends a one-off user_active event and posts a
 * DurationReportTask on the UI handler; any other target state stops the timer. After this
 * bookkeeping, the change goes to the optional StateReporter and then to the business listener.
 * Both are read from the owner at call time, so they can be replaced after registration.
 */
package app.runtime.wrapper;

import auth.StatConfig;

import game.GameInfo;

import global.sud.gi.asr.base.AsrLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameHandle;

import monitor.StateReporter;

import opcore.RuntimeManager;

import stats.GameInfoRegistry;

import util.StateFormatter;

import z0.DurationReportTask;

/**
 * 游戏状态变化回调分发器。
 * <p>
 * 该类不直接在 GameHandleWrapper 中实现，而是通过独立对象注册到底层 Runtime 引擎。
 * <p>
 * 游戏进入运行/播放状态时在这里启动运行时长上报，离开时停止。
 */
public final class GameStateDispatcher implements SUDRTGameHandle.GameStateChangeListener {
    /** 所属 {@link GameHandleWrapper}，用于获取状态监听器、上报器和 Session。 */
    public final GameHandleWrapper owner;

    /**
     * 创建状态分发器。
     *
     * @param owner 所属 Wrapper
     */
    public GameStateDispatcher(GameHandleWrapper owner) {
        this.owner = owner;
    }

    /**
     * 状态变化前回调。
     * <p>
     * 转发给业务 {@link SUDRTGameHandle.GameStateChangeListener#preStateChange(int, int)}。
     *
     * @param fromState 切换前状态
     * @param toState   切换后状态
     */
    @Override
    public void preStateChange(int fromState, int toState) {
        // Only the business listener hears about pending changes; the reporter and the session are
        // not involved.
        if (owner.stateListener != null) {
            owner.stateListener.preStateChange(fromState, toState);
        }
    }

    /**
     * 状态变化完成回调。
     * <p>
     * 按以下顺序执行：
     * <ol>
     *   <li>将 fromState/toState 翻译为可读字符串并记录日志</li>
     *   <li>若 toState 不是 RUNNING/PLAYING，停止上报定时器</li>
     *   <li>若 toState 为 RUNNING/PLAYING 且 session.running 为 false：
     *       <ul>
     *         <li>设置 session.running = true</li>
     *         <li>若尚未上报过，上报一次 user_active 事件</li>
     *         <li>synchronized(session): 启动 stopwatch → 以 userDurationInterval * 1000 为间隔
     *             → shouldReport 设为 true → 创建 DurationReportTask 并 postDelayed 到 uiHandler</li>
     *       </ul>
     *   <li>转发给 {@link StateReporter#onStateChanged(int, int)}</li>
     *   <li>转发给 {@link SUDRTGameHandle.GameStateChangeListener#onStateChanged(int, int)}</li>
     * </ol>
     *
     * @param fromState 切换前状态
     * @param toState   切换后状态
     */
    @Override
    public void onStateChanged(int fromState, int toState) {
        String fromStateString;
        String toStateString;
        // The log line is built as, for example, "onStateChanged gameId:g1 fromState:WAITING
        // state:", and AsrLogger.log then receives the builder, the target state name and this
        // tag.
        String tag = "SudRuntime2ReportMgr";
        StringBuilder sb = new StringBuilder();
        sb.append("onStateChanged gameId:");
        sb.append(owner.session.reportKey);
        sb.append(" ");

        // Codes 0 to 3 map to fixed names. Any other value, such as 7, goes to
        // StateFormatter.format with the prefix "UNKNOW:".
        switch (fromState) {
            case 0:
                fromStateString = "UNAVAILABLE";
                break;
            case 1:
                fromStateString = "WAITING";
                break;
            case 2:
                fromStateString = "RUNNING";
                break;
            case 3:
                fromStateString = "PLAYING";
                break;
            default:
                fromStateString = StateFormatter.format(fromState, "UNKNOW:");
                break;
        }

        sb.append("fromState:");
        sb.append(fromStateString);
        sb.append(" ");

        switch (toState) {
            case 0:
                toStateString = "UNAVAILABLE";
                break;
            case 1:
                toStateString = "WAITING";
                break;
            case 2:
                toStateString = "RUNNING";
                break;
            case 3:
                toStateString = "PLAYING";
                break;
            default:
                toStateString = StateFormatter.format(toState, "UNKNOW:");
                break;
        }

        sb.append("state:");
        AsrLogger.log(sb, toStateString, tag);

        // 2 = RUNNING，3 = PLAYING
        if (toState == 2 || toState == 3) {
            // 游戏处于运行或者播放状态
            if (!owner.session.running) {
                // running makes this block run once per session, so a later switch from
                // RUNNING to PLAYING, or a repeat of either state, skips it. destroy() replaces
                // the session, which lets the block run again.
                owner.session.running = true;

                // 补充上报一次 user_active 事件
                if (!owner.session.paused) {
                    // The paused flag is used here as the marker for a user_active event already
                    // sent. It is set before reporting, so the event goes out at most once per
                    // session.
                    owner.session.paused = true;
                    // The GameInfo found for this game is filled in place with the current id,
                    // channel, platform id and uuid, then reported.
                    GameInfo gi = GameInfoRegistry.find(owner.session.reportKey);
                    gi.gameId = owner.session.reportKey;
                    gi.channel = GameInfoRegistry.channel;
                    gi.platformId = owner.session.config.channelId;
                    gi.uuid = owner.session.getUuid();
                    gi.eventName = "user_active";
                    GameInfoRegistry.reporter.reportGameRun(gi);
                }

                Integer reportIntervalMs = null;

                // Holding the session lock makes starting the stopwatch, enabling the interval and
                // creating the task one step for any other code that locks the same session.
                synchronized (owner.session) {
                    owner.session.stopwatch.start();
                    // 激活上报
                    int analyticsInterval = 0;
                    StatConfig statConfig = owner.session.config.statCfg;
                    if (statConfig != null) {
                        analyticsInterval = statConfig.userDurationInterval;
                    }
                    // A missing config or a non-positive interval disables periodic reporting: the
                    // value is only logged and no task is posted. With userDurationInterval = 30,
                    // shouldReport becomes true and the task is posted after 30000 ms.
                    if (analyticsInterval <= 0) {
                        LogUtils.file("SudRuntime2ReportMgr", "\u540e\u7aef\u914d\u7f6e\u4e86\u65e0\u9700\u4e0a\u62a5\u8fd0\u884c\u65f6\u957f interval:" + analyticsInterval);
                    } else {
                        owner.session.shouldReport = true;
                        reportIntervalMs = analyticsInterval * 1000;
                    }

                    // 启动UI线程定时
                    if (reportIntervalMs != null && owner.session.pendingTask == null) {
                        // Checking pendingTask first stops a second task from being scheduled
                        // while the session still references one.
                        owner.session.pendingTask = new DurationReportTask(owner.session, reportIntervalMs);
                        owner.session.uiHandler.postDelayed(owner.session.pendingTask, reportIntervalMs);
                    }
                }
            }
        } else {
            // 脱离了游戏运行或者播放状态，停止上报
            owner.session.stopTimer();
        }

        // Outside listeners are told about every transition, after the reporting work above, with
        // the reporter always called before the business listener.
        if (owner.reporter != null) {
            owner.reporter.onStateChanged(fromState, toState);
        }
        if (owner.stateListener != null) {
            owner.stateListener.onStateChanged(fromState, toState);
        }
    }

    /**
     * 状态变化失败回调。
     * <p>
     * 转发给 {@link StateReporter#onFailure(int, int, Throwable)}
     * 和 {@link SUDRTGameHandle.GameStateChangeListener#onFailure(int, int, Throwable)}。
     *
     * @param fromState 切换前状态
     * @param toState   切换后状态
     * @param error     失败原因
     */
    @Override
    public void onFailure(int fromState, int toState, Throwable error) {
        // Failures skip the session and go to the reporter first, then to the business listener.
        if (owner.reporter != null) {
            owner.reporter.onFailure(fromState, toState, error);
        }
        if (owner.stateListener != null) {
            owner.stateListener.onFailure(fromState, toState, error);
        }
    }
}
