/*
 * The core manager the runtime hands out as "rt_manager_core" (core.CoreManagerImpl): installs,
 * lists and removes core versions under the runtime's core folder.
 */
package global.runtime;

import android.os.Bundle;

public interface CoreManager {
    void installCore(Bundle core, InstallCallback listener);

    void listCore(ListCallback listener);

    void removeCore(String coreName, RemoveCallback listener);

    void cancelCoreRequest();

    Bundle getCoreInfo(String name);

    interface InstallCallback {
        void onInstallStart();

        void onInstallProgress(float progress);

        void onInstallSuccess();

        void onInstallFailure(Throwable error);
    }

    interface ListCallback {
        void onListSuccess(Bundle[] cores);

        void onListFailure(Throwable error);
    }

    interface RemoveCallback {
        void onRemoveSuccess();

        void onRemoveFailure(Throwable error);
    }
}
