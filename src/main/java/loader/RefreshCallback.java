/*
 * Handles the result of a re-init run for token refresh. Success calls stopRefreshToken() before
 * startRefreshToken(), failure retries after 30 * 1000 = 30000 ms, and both clear the refreshing
 * flag last.
 */
package loader;

import global.sud.logger.LogUtils;
import w.InitListener;
import z0.SdkRefreshManager;

public final class RefreshCallback extends InitListener {

    public final SdkRefreshManager mgr;

    public RefreshCallback(SdkRefreshManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public final void onSuccess() {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk 成功");
        mgr.stopRefreshToken();
        mgr.startRefreshToken();
        mgr.reInitRunning = false;
    }

    @Override
    public final void onFailure(int code, String msg) {
        LogUtils.file("SudRuntime2RefreshTokenMgr", "刷新token执行 reInitSdk 失败");
        mgr.delayRefreshToken(30 * 1000L);
        mgr.reInitRunning = false;
    }
}
