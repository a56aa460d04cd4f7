/*
 * Second stage after RuntimeCreateHandler: when the core load ends, the saved flags, timestamp,
 * path and callback go back to the owner's retryLoad. Success and failure take the same path, and
 * failure is only logged first, so retryLoad runs once for each core load result.
 */
package n;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;

public final class JalreLinCallback implements SUDRT.JalreLinListener {
    public final RuntimeCreateHandler handler;

    public JalreLinCallback(RuntimeCreateHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(SUDRTGameCoreHandle coreHandle) {
        handler.owner.retryLoad(handler.flags, handler.timestamp, handler.path, handler.callback);
    }

    @Override
    public void onFailure(Throwable throwable) {
        LogUtils.file("CocosRealSudGamePackageManager", "cocos static core loadCore fail:" + throwable);
        handler.owner.retryLoad(handler.flags, handler.timestamp, handler.path, handler.callback);
    }
}
