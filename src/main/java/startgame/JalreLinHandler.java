/*
 * Handles the end of the core load in a game start. On success it stores the core handle on the
 * task and builds load parameters from the task's request and the session. It then asks the task's
 * runtime to load the package with a new LoadListener. A failure is logged and reported to the
 * task's listener with code -1.
 */
package startgame;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

import opcore.RuntimeManager;

public final class JalreLinHandler implements SUDRT.JalreLinListener {

    public final StartGameTask task;

    public JalreLinHandler(StartGameTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(SUDRTGameCoreHandle coreHandle) {
        // If the task was destroyed during the core load, it is left untouched and no package load
        // starts.
        if (task.destroyed) return;
        task.coreHandle = coreHandle;
        SUDRTLoadGameParams loadParams = new SUDRTLoadGameParams();

        loadParams.context = task.request.context;
        loadParams.userId = RuntimeManager.userId;
        loadParams.gameId = task.request.gameId;
        loadParams.version = task.request.version;
        loadParams.path = task.request.path;
        loadParams.pathType = task.request.pathType;

        // The game signature is added only when a signature holder has been set on the task.
        if (task.signatureHolder != null) {
            loadParams.gameSignature = task.signatureHolder.getSignature();
        }

        task.loadListener = new LoadListener(task);
        LogUtils.file("StartGameProxy", "loadPackage fsmGame：" + task.loadListener);
        // task.runtime has to be set before this callback runs; if it is null, this line throws.
        task.fsApp = task.runtime.loadPackage(loadParams, task.loadListener);
    }

    @Override
    public void onFailure(Throwable throwable) {
        String tip = "loadCore fail:" + LogUtils.getErrorInfo(throwable);
        SudLogger.e(StartGameTask.TAG, tip);
        LogUtils.file("StartGameProxy", tip);
        SUDOPStartGameListener listener = task.listener;
        if (listener != null) {
            listener.onFailure(-1, "" + throwable);
        }
    }
}
