/*
 * One engine request for a subpackage, waiting on the SubpackageLoader that fetches it.
 */
package extension;

import global.sud.op.runtime.core.SUDRTGameHandle;

/**
 * There is no equals override, so SubpackageLoader.release removes only this very request object,
 * never an equal-looking one for the same subpackage.
 */
public final class SubpackageRequest {
    /**
     * Receives progress, then one success or failure, from the SubpackageLoader; after release it
     * is no longer called.
     */
    public final SUDRTGameHandle.GameLoadSubpackageHandle handle;
    public final String url;
    public final String gameId;
    public final String codeVersion;
    public final String name;
    public final String root;

    public SubpackageRequest(SubpackageLoadListener owner, SUDRTGameHandle.GameLoadSubpackageHandle handle,
                             String url, String gameId, String codeVersion, String name, String root) {
        this.handle = handle;
        this.url = url;
        this.gameId = gameId;
        this.codeVersion = codeVersion;
        this.name = name;
        this.root = root;
    }
}
