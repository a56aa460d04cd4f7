/*
 * Handles the result of a re-init run for token refresh. Success calls stopRefreshToken() before
 * startRefreshToken(), failure retries after 30 * 1000 = 30000 ms, and both clear the refreshing
 * flag last.
 */
package loader;

import callback.ReInitCallback;
import global.sud.logger.LogUtils;

public final class RefreshCallback extends ReInitCallback {

    public final RefreshTokenManager mgr;

    public RefreshCallback(RefreshTokenManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void onReInitSuccess() {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk 成功");
        mgr.stopRefreshToken();
        mgr.startRefreshToken();
        mgr.refreshing = false;
    }

    @Override
    public final void onReInitFailure(int code, String msg) {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk 失败");
        mgr.delayRefreshToken(30 * 1000L);
        mgr.refreshing = false;
    }
}
