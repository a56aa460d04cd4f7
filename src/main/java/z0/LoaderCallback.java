/*
 * Handles an install result. It checks the signature of the installed path, then copies the game
 * path and version from the loader's GameMeta into the loader, sets loadStep to 1 and resumes
 * loading.
 */
package z0;

import a0.InstallResult;
import m0.GameMeta;

/**
 * 加载结果回调，校验通过后继续加载流程
 */
public final class LoaderCallback implements w.SdkCallback {


    public final GameLoader loader;


    public LoaderCallback(GameLoader loader) {
        this.loader = loader;
    }



    @Override
    public void onSuccess(Object data) {
        // Data must be an InstallResult, or the cast throws.
        InstallResult result = (InstallResult) data;
        boolean verify = loader.verifySignature(result.getPath());
        // A failed check returns here without calling any callback.
        if (!verify) {
            return;
        }
        GameMeta meta = loader.gameMeta;
        loader.gamePath = meta.gamePath;
        loader.gameVersion = meta.gameVersion;
        loader.loadStep = 1;

        loader.continueLoading();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        loader.notifyFailure(errorCode, errorMsg);
    }
}
