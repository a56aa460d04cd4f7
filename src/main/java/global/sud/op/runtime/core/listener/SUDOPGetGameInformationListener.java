/*
 * Delivers a game's information model, or a failure code and message.
 */
package global.sud.op.runtime.core.listener;

import global.sud.op.runtime.core.model.SUDOPGameInformationModel;

public interface SUDOPGetGameInformationListener {
    void onSuccess(SUDOPGameInformationModel model);

    void onFailure(int code, String message);
}
