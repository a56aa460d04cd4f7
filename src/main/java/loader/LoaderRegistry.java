/*
 * Fetches the subpackage list of a game code version from the server.
 */
package loader;

import opcore.RuntimeManager;
import w.SdkCallback;

public final class LoaderRegistry {
    public static final LoaderRegistry instance = new LoaderRegistry();

    public void load(String gameId, String codeVersion, SdkCallback callback) {
        RuntimeManager.service.getGameSubpackagesAsync(gameId, codeVersion, callback);
    }
}
