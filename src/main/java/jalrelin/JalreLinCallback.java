/*
 * Last step of the core load chain: once the core load reports back, success is logged to file and
 * passed to the original LoadCallback as the Cocos version, and failure is passed on with its
 * throwable prefixed by "loadCore error:".
 */
package jalrelin;

import coreutil.CoreUtils;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;

public final class JalreLinCallback implements SUDRT.JalreLinListener {

    public final RuntimeCreateCallback creator;

    public JalreLinCallback(RuntimeCreateCallback creator){
        this.creator = creator;
    }

    @Override
    public final void onSuccess(SUDRTGameCoreHandle coreHandle){
        LogUtils.file("CocosRealSudGameCoreManager", "cocos static core loadCore success");
        // The core handle is not passed on; the caller receives only the version string.
        creator.callback.onLoaded(CoreUtils.getCocosVersion());
    }

    @Override
    public final void onFailure(Throwable throwable){
        LogUtils.file("CocosRealSudGameCoreManager", "cocos static core loadCore fail:" + throwable);
        creator.callback.onError("loadCore error:" + throwable);
    }
}
