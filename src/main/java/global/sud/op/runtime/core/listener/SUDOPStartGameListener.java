/*
 * Listener of SUDOP.startGame*: the game view, the progress, then the created game or a failure.
 */
package global.sud.op.runtime.core.listener;

import android.view.View;

import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.model.SUDOPGameInfo;

public interface SUDOPStartGameListener {
    void onGameViewCreated(View gameView);

    /** @param progress 0 to 100 */
    void onProgress(int progress);

    void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo);

    void onFailure(int code, String message);
}
