/*
 * The runtime as the host app gets it from SUDOP.createRuntime: loads the core, creates game
 * handles, hands out the managers, cleans up temporary files and loads game packages.
 */
package global.sud.op.runtime.core;

import android.content.Context;
import android.os.Bundle;

import global.runtime.CoreRuntime;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

public interface SUDRT {
    void loadCore(Bundle coreParams, JalreLinListener listener);

    void createGameHandle(Context context, Bundle options, SUDRTGameCoreHandle coreHandle, GameHandleCreateListener listener);

    Object getManager(String name, Bundle options);

    void cleanUpExpiredTemporaryFiles(int days, CleanUpExpiredTemporaryFilesListener listener);

    void cancelCleanUp();

    String getRuntimeVersion();

    String getRuntimeDescription();

    SUDRTFSTAPP loadPackage(SUDRTLoadGameParams params, SUDRTFSMGame game);

    interface RuntimeCreateListener {
        void onSuccess(SUDRT runtime);

        void onFailure(Throwable error);
    }

    interface JalreLinListener {
        void onSuccess(SUDRTGameCoreHandle coreHandle);

        void onFailure(Throwable error);
    }

    interface GameHandleCreateListener {
        void onSuccess(SUDRTGameHandle gameHandle);

        void onFailure(Throwable error);
    }

    interface CleanUpExpiredTemporaryFilesListener extends CoreRuntime.CleanupCallback {
    }
}
