/*
 * Runs one token refresh check against the elapsed-realtime clock, which keeps counting through
 * deep sleep. Before the manager's next refresh time it only logs. Otherwise it schedules the next
 * refresh one interval ahead, then calls the service fetch for the game id with a
 * TokenRefreshCallback.
 */
package loader;

import android.os.SystemClock;

import core.SudCore;
import global.sud.logger.LogUtils;
import runtime.RuntimeHolder;

public final class RefreshRunnable implements Runnable {

    public final RefreshTokenManager mgr;

    public RefreshRunnable(RefreshTokenManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void run() {
        RefreshTokenManager manager = mgr;
        long now = SystemClock.elapsedRealtime();
        if (now < manager.nextRefreshAtElapsed) {
            LogUtils.file("SudRuntime2RefreshTokenMgr",
                    "maybeRefreshToken 还不到刷新间隔，now:" + now + " nextRefreshAtElapsed:" + manager.nextRefreshAtElapsed);
            return;
        }
        manager.scheduleNextRefresh(manager.refreshInterval);
        LogUtils.file("SudRuntime2RefreshTokenMgr", "refreshToken");
        String runtimeKey = RuntimeHolder.runtimeKey;
        SudCore.service.fetch(manager.gameId, new TokenRefreshCallback(manager));
    }
}
