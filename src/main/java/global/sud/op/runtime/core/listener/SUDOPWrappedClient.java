/*
 * The host's client for requests a game makes through the SDK (SUDOP.registerWrappedClient):
 * saving an image to a temporary file and creating a video view.
 */
package global.sud.op.runtime.core.listener;

import global.sud.op.runtime.core.wrapped.SUDOPSaveImageTempParams;
import global.sud.op.runtime.core.wrapped.SUDOPVideoParams;

public interface SUDOPWrappedClient {
    /** Result of an asynchronous save. */
    interface SaveImageTempCallback {
        /** @param path the temporary file the image was saved to */
        void onSuccess(String path);

        void onFailure(int code, String message);
    }

    void saveImageTemp(SaveImageTempCallback callback, SUDOPSaveImageTempParams params);

    /** @return the temporary file the image was saved to */
    String saveImageTempSync(SUDOPSaveImageTempParams params);

    void createVideo(SUDOPVideoParams params);
}
