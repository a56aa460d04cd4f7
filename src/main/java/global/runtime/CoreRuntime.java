/*
 * The runtime as the SDK drives it (implemented by runtime.RuntimeImpl), and the log types it
 * shares with the core's SUDRuntimeLogImpl/SUDRuntimeLogJNI.
 */
package global.runtime;

import android.content.Context;
import android.os.Bundle;

public interface CoreRuntime {

    /**
     * The callback delivers the CoreHandle that createGameHandle takes, so a core is loaded before
     * any game handle is created for it.
     */
    void loadCore(Bundle extraData, JalreLinCallback callback);

    void createGameHandle(Context context, Bundle extraData, CoreHandle coreHandle, GameHandleCallback callback);

    Object getManager(String name, Bundle extraData);

    /**
     * Progress comes through CleanupCallback: onCleanUpStart, an onRemove for each path with the
     * error of that removal, then onSuccess or onFailure.
     */
    void cleanUpExpiredTemporaryFiles(int expiredDay, CleanupCallback callback);

    void cancelCleanUp();

    String getRuntimeVersion();

    String getRuntimeDesc();

    LogResult setRuntimeLogListener(LogListener listener);

    enum LogResult {
        OK, NO_LOOPER
    }

    interface CreateListener {
        void onSuccess(CoreRuntime runtime);

        void onFailure(Throwable error);
    }

    interface JalreLinCallback {
        void onSuccess(CoreHandle coreHandle);

        void onFailure(Throwable error);
    }

    interface GameHandleCallback {
        void onSuccess(GameStateSource gameHandle);

        void onFailure(Throwable error);
    }

    interface CleanupCallback {
        void onCleanUpStart();

        void onRemove(String path, Throwable error);

        void onSuccess();

        void onFailure(Throwable error);
    }

    enum LogLevel {
        LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARN, LEVEL_ERROR, LEVEL_FATAL
    }

    /**
     * onLog gets the id of the thread that logged, with a LogLevel whose ordinals run from
     * LEVEL_VERBOSE at 0 to LEVEL_FATAL at 5.
     */
    interface LogListener {
        void onLog(int tid, LogLevel level, String tag, String msg);
    }
}
