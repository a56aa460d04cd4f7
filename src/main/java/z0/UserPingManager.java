/*
 * Keeps a user's refresh key alive by repeatedly posting UserPingRefreshTask on the UI handler.
 * startRefreshToken sets the interval from the SDK credentials and schedules the first run. Each
 * run and each RefreshTokenCallback result reschedules through delayRefreshToken, with
 * nextRefreshAt acting as a gate against early runs. stopRefreshToken clears active, unregisters
 * the listener and cancels the pending run.
 */
package z0;

import android.os.Handler;
import android.os.SystemClock;

import auth.AuthResponse;
import auth.TimerConfig;
import global.sud.gi.base.ThreadUtils;
import global.sud.logger.LogUtils;
import opcore.RuntimeManager;
import support.PingConfig;
import support.PingListenerRegistry;

public final class UserPingManager {
    private static final String TAG = "SUDOPUserPingMgr";
    public final Handler handler = ThreadUtils.getUIHandler();
    public boolean active;
    public UserPingListener listener;
    /**
     * Elapsed-realtime instant before which a run does nothing; it is set 10 s ahead of the run
     * scheduled with the same delay, so that run passes it.
     */
    public long nextRefreshAt;
    /**
     * Milliseconds between refreshes; one hour until initRefreshInterval replaces it.
     */
    public long refreshInterval = 3600000L;
    public UserPingRefreshTask refreshTask;
    public final String refreshKey;
    public int refreshIntervalSec;
    public int retryCount;

    public UserPingManager(String refreshKey) {
        this.refreshKey = refreshKey;
    }

    public final void stopRefreshToken() {
        if (!this.active) {
            return;
        }

        this.active = false;
        UserPingListener listener = this.listener;
        if (listener != null) {
            String tag = PingConfig.TAG;
            PingListenerRegistry.INSTANCE.listeners.remove(listener);
        }

        synchronized (this) {
            if (this.refreshTask == null) {
                return;
            }
            LogUtils.file(TAG, "停掉了刷新token的任务");
            this.handler.removeCallbacks(this.refreshTask);
            this.refreshTask = null;
        }
    }

    public final synchronized void startRefreshToken() {
        LogUtils.file(TAG, "startRefrshToken");
        // Already started: the task runs at once (the gate turns it away if early) and again 5 s
        // after the gate opens; with the gate 20 s away, the second run is posted in 25 s.
        if (this.refreshTask != null) {
            this.handler.post(this.refreshTask);
            long softRefreshMax = nextRefreshAt - SystemClock.elapsedRealtime() + 5000;
            if (softRefreshMax > 0) {
                this.handler.postDelayed(this.refreshTask, softRefreshMax);
            }
            return;
        }
        initRefreshInterval();
        updateNextRefresh(refreshInterval);
        refreshTask = new UserPingRefreshTask(this);
        active = true;
        // Back in the foreground, the task runs again (UserPingListener).
        listener = new UserPingListener(this);
        PingListenerRegistry.INSTANCE.listeners.add(listener);
        delayRefreshToken(refreshInterval);
    }

    public final void delayRefreshToken(long interval) {
        LogUtils.file(TAG, "delayRefreshToken interval:" + interval + " mRefreshTokenTask:" + this.refreshTask);
        if (this.refreshTask == null) {
            return;
        }
        // Clearing pending posts first leaves only the new delay pending.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, interval);
    }

    public final void initRefreshInterval() {
        AuthResponse credentials;
        synchronized (RuntimeManager.class) {
            credentials = RuntimeManager.session;
        }
        if (credentials == null) {
            LogUtils.file(TAG, "initRefreshToken 但没有初始化成功SDK");
            return;
        }
        TimerConfig refreshConfig = credentials.timerCfg;
        if (refreshConfig != null) {
            refreshIntervalSec = refreshConfig.pingInterval;
        }
        // Seconds come from the server config and stay 0 if none was ever seen. Any value up to 3
        // s gives the 3000 ms floor, while 1800 gives 1800000.
        long interval = refreshIntervalSec * 1000L;
        long period = 3000;
        if (interval > period) {
            refreshInterval = interval;
        } else {
            refreshInterval = period;
        }
    }

    public final void updateNextRefresh(long delay) {
        nextRefreshAt = SystemClock.elapsedRealtime() + delay - 10000;
    }
}
