/*
 * Handles the game signature fetched for a game id load. It checks the signature, then copies the
 * package path and code version from the loader's GameMeta into the loader, sets loadType to 1 and
 * resolves the package.
 */
package z0;

import a0.GameSignature;
import loader.GamePackageTask;
import meta.GameMeta;

/**
 * 加载结果回调，校验通过后继续加载流程
 */
public final class LoaderCallback implements w.SdkCallback {


    public final GamePackageTask loader;


    public LoaderCallback(GamePackageTask loader) {
        this.loader = loader;
    }



    @Override
    public void onSuccess(Object data) {
        // Data must be a GameSignature, or the cast throws.
        GameSignature result = (GameSignature) data;
        boolean verify = loader.verifySignature(result.getSignature());
        // A failed check returns here without calling any callback.
        if (!verify) {
            return;
        }
        GameMeta meta = loader.gameMeta;
        loader.path = meta.packagePath;
        loader.version = meta.codeVersion;
        loader.loadType = 1;

        loader.resolvePath();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        loader.notifyFailure(errorCode, errorMsg);
    }
}
