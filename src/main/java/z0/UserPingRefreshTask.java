/*
 * Runnable that UserPingManager posts on its handler. Each run checks the nextRefreshAt gate and
 * pushes the gate forward. While the manager is active, it then asks the SDK to refresh, passing a
 * RefreshTokenCallback that schedules the next run.
 */
package z0;

import android.os.SystemClock;

import global.sud.logger.LogUtils;
import opcore.RuntimeManager;

public final class UserPingRefreshTask implements Runnable {
    private static final String TAG = "SUDOPUserPingMgr";
    public final UserPingManager owner;

    public UserPingRefreshTask(UserPingManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UserPingManager userPingManager = this.owner;
        long now = SystemClock.elapsedRealtime();
        if (now < userPingManager.nextRefreshAt) {
            LogUtils.file(TAG, "maybeRefreshToken 还不到刷新间隔，now:" + now + " nextRefreshAtElapsed:" + userPingManager.nextRefreshAt);
            return;
        }
        // The gate moves before the SDK call, so an extra run posted soon after (for example by
        // startRefreshToken) is turned away; an inactive manager ends the chain here, since
        // nothing is rescheduled.
        userPingManager.updateNextRefresh(userPingManager.refreshInterval);
        if (!userPingManager.active) {
            return;
        }
        LogUtils.file(TAG, "refreshToken");
        String tag = RuntimeManager.TAG;
        RuntimeManager.service.pingAsync(userPingManager.refreshKey, new RefreshTokenCallback(userPingManager));
    }
}
