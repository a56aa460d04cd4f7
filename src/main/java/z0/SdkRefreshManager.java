/*
 * Keeps the app's SDK credentials fresh by reposting RefreshTokenTask on the UI handler at half
 * the token lifetime, and re-initializes the SDK when told the token expired. startRefreshToken
 * reads the credentials and schedules the first run, and nextRefreshAt gates early runs as in
 * UserPingManager. onTokenExpire throttles to once per 10 s and posts reInitSdk. reInitSdk calls
 * the SDK with a ReInitCallback, while reInitRunning blocks overlapping calls.
 */
package z0;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import auth.AuthResponse;
import global.sud.gi.base.ThreadUtils;
import global.sud.logger.LogUtils;
import opcore.RuntimeManager;

public final class SdkRefreshManager {
    public final Handler handler = ThreadUtils.getUIHandler();
    /**
     * Elapsed-realtime of the last accepted expiry notice, used for the 10 s throttle.
     */
    public long lastExpireAt;
    public long refreshIntervalMs = 3600000;
    public long nextRefreshAt;
    public RefreshStateListener stateListener;
    public boolean reInitRunning;
    public int retryCount;
    public loader.RefreshRunnable refreshTask;
    public String appId;
    public String appKey;

    public final synchronized void startRefreshToken() {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "startRefrshToken");
        if (this.refreshTask != null) {
            this.handler.post(this.refreshTask);
            // Existing task: it runs now and again 5 s after the gate opens; if the gate passed
            // more than 5 s ago, only the immediate run is posted.
            long softRefreshMax = nextRefreshAt - SystemClock.elapsedRealtime() + 5000;
            if (softRefreshMax > 0) {
                this.handler.postDelayed(this.refreshTask, softRefreshMax);
            }
            return;
        }
        initRefreshToken();
        updateNextRefresh(refreshIntervalMs);
        refreshTask = new loader.RefreshRunnable(this);
        // Back in the foreground, the task runs again (RefreshStateListener).
        stateListener = new RefreshStateListener(this);
        StateListenerHolder.tokenListener.listeners.add(stateListener);
        delayRefreshToken(refreshIntervalMs);
    }

    public final synchronized void onTokenExpire() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        //10秒内不重复调用
        if (elapsedRealtime - lastExpireAt < 10000) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "onTokenExpire 重新初始化SDK间隔时间过短，忽略");
            return;
        }
        lastExpireAt = SystemClock.elapsedRealtime();
        // reInitSdk runs on the UI handler, not on the caller's thread.
        handler.post(this::reInitSdk);
    }

    public final synchronized void stopRefreshToken() {
        if (this.refreshTask == null) {
            return;
        }
        LogUtils.file("SudRuntime2RefreshTokenMgr", "停掉了刷新token的任务");
        this.handler.removeCallbacks(this.refreshTask);
        this.refreshTask = null;
        StateListenerHolder.tokenListener.listeners.remove(stateListener);
    }

    public final void delayRefreshToken(long interval) {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "delayRefreshToken interval:" + interval + " mRefreshTokenTask:" + this.refreshTask);
        if (this.refreshTask == null) {
            return;
        }
        // Clear pending posts so only the new delay remains.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.postDelayed(this.refreshTask, interval);
    }

    public final void initRefreshToken() {
        AuthResponse credentials;
        synchronized (RuntimeManager.class) {
            credentials = RuntimeManager.session;
        }
        if (credentials == null) {
            LogUtils.file("SudRuntime2RefreshTokenMgr", "initRefreshToken 但没有初始化成功SDK");
            return;
        }
        appId = credentials.accessToken;
        appKey = credentials.refreshToken;
        // Refresh at half the lifetime with a 60 s floor: expiresIn 7200 gives 3600000 ms, while
        // 100 gives 50000 and is raised to 60000.
        long invl = credentials.expiresIn / 2 * 1000L;
        long min = 60000;
        if (invl > min) {
            refreshIntervalMs = invl;
        } else {
            refreshIntervalMs = min;
        }
    }

    public final void updateNextRefresh(long delay) {
        // The gate opens 10 s before the run scheduled with the same delay, so that run passes it.
        nextRefreshAt = SystemClock.elapsedRealtime() + delay - 10000;
    }

    public final void reInitSdk() {
        String tag = RuntimeManager.TAG;
        String appId = RuntimeManager.appId;
        String appKey = RuntimeManager.appKey;
        boolean debug = RuntimeManager.isTestEnv;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            if (reInitRunning) {
                LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk 正在请求中，忽略本次调用");
                return;
            } else {
                LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk");
                reInitRunning = true;
                RuntimeManager.service.registerInitListener(appId, appKey, debug, new loader.RefreshCallback(this));
            }
        } else {
            // When the app id or key is missing, the key is printed only when it is empty and
            // masked otherwise, and the refresh task is retried in 30 s.
            LogUtils.file("SudRuntime2RefreshTokenMgr", "reInitSdk error appId:" + appId + " appKey:" + (TextUtils.isEmpty(appKey) ? appKey : "***"));
            delayRefreshToken(30000);
        }
    }
}
