/*
 * Runs one token refresh check against the elapsed-realtime clock, which keeps counting through
 * deep sleep. Before the manager's next refresh time it only logs. Otherwise it schedules the next
 * refresh one interval ahead, then asks the service to refresh the app token with the
 * refresh token (kept in appKey) and a TokenRefreshCallback.
 */
package loader;

import android.os.SystemClock;

import global.sud.logger.LogUtils;
import opcore.RuntimeManager;
import z0.SdkRefreshManager;
import z0.TokenRefreshCallback;

public final class RefreshRunnable implements Runnable {

    public final SdkRefreshManager mgr;

    public RefreshRunnable(SdkRefreshManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void run() {
        SdkRefreshManager manager = mgr;
        long now = SystemClock.elapsedRealtime();
        if (now < manager.nextRefreshAt) {
            LogUtils.file("SudRuntime2RefreshTokenMgr",
                    "maybeRefreshToken 还不到刷新间隔，now:" + now + " nextRefreshAtElapsed:" + manager.nextRefreshAt);
            return;
        }
        manager.updateNextRefresh(manager.refreshIntervalMs);
        LogUtils.file("SudRuntime2RefreshTokenMgr", "refreshToken");
        String runtimeKey = RuntimeManager.TAG;
        RuntimeManager.service.refreshTokenAsync(manager.appKey, new TokenRefreshCallback(manager));
    }
}
