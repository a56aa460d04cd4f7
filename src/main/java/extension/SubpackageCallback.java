/*
 * Continues a subpackage request once the game's subpackage list has arrived: the list is kept on
 * the listener and the named subpackage is loaded from it.
 */
package extension;

import a0.SubpackageConfig;

import global.sud.op.runtime.core.SUDRTGameHandle;

import w.SdkCallback;

public final class SubpackageCallback implements SdkCallback {
    public final SubpackageLoadListener owner;
    public final String gameId;
    public final String codeVersion;
    public final SUDRTGameHandle.GameLoadSubpackageHandle handle;
    public final String name;
    public final String root;

    public SubpackageCallback(SubpackageLoadListener owner, String gameId, String codeVersion,
                              SUDRTGameHandle.GameLoadSubpackageHandle handle, String name, String root) {
        this.owner = owner;
        this.gameId = gameId;
        this.codeVersion = codeVersion;
        this.handle = handle;
        this.name = name;
        this.root = root;
    }

    @Override
    public void onSuccess(Object result) {
        SubpackageConfig config = (SubpackageConfig) result;
        owner.subpackageConfig = config;
        owner.loadSubpackage(gameId, codeVersion, config, handle, name, root);
    }

    @Override
    public void onFailure(int code, String message) {
        handle.failure("getGameSubpackages fail:" + code + " " + message);
    }
}
