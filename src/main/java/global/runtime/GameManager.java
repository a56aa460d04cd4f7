/*
 * The user manager the runtime hands out as "rt_manager_user" (impl.GameInfoManager): per user and
 * game records in the AppProvider database and the game's data folders.
 */
package global.runtime;

import android.os.Bundle;

public interface GameManager {
    boolean setGameInfo(String userId, String gameId, Bundle info);

    Bundle getGameInfo(String userId, String gameId);

    void removeGame(String userId, String gameId, RemoveCallback callback);

    boolean removeGameInfo(String userId, String gameId);

    void cancelRemoveGameRequest();

    Bundle[] listGameInfo();

    Bundle getGameDataPaths(String userId, String gameId);

    interface RemoveCallback {
        void onSuccess();

        void onFailure(Throwable error);
    }
}
