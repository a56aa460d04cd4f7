/*
 * Continues a start once the runtime exists: keeps it on the task and loads the core.
 */
package startgame;

import android.os.Bundle;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;

public final class RuntimeReadyListener implements SUDRT.RuntimeCreateListener {
    public final StartGameTask task;

    public RuntimeReadyListener(StartGameTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(SUDRT runtime) {
        // A start destroyed while its runtime was being created stops here, so the runtime is
        // neither kept on the task nor used to load the core.
        if (task.destroyed) {
            return;
        }
        task.runtime = runtime;
        // Creating the runtime counts as the first 20 percent of the start; LoadListener then maps
        // the package load onto 20 to 90.
        task.notifyProgress(20);
        runtime.loadCore(new Bundle(), new JalreLinHandler(task));
    }

    @Override
    public void onFailure(Throwable error) {
        // Unlike onSuccess, this does not check destroyed: the failure is logged to logcat and to
        // file, and the host gets code -1 with the error's text.
        String tip = "createRuntime fail:" + LogUtils.getErrorInfo(error);
        SudLogger.e(StartGameTask.TAG, tip);
        LogUtils.file("StartGameProxy", tip);
        SUDOPStartGameListener listener = task.listener;
        if (listener != null) {
            listener.onFailure(-1, "" + error);
        }
    }
}
