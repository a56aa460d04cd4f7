/*
 * The SDK's own extended client, registered on the game handle under the name "sud".
 */
package global.sud.op.runtime.client;

import extension.SaveImageTempListener;

public final class SUDOPSUDClient {
    public final SaveImageTempListener listener;

    public SUDOPSUDClient(SaveImageTempListener listener) {
        this.listener = listener;
    }
}
