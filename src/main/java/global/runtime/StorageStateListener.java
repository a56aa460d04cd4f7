/*
 * Ties the native local-storage module's lifetime to game state changes. The native part is
 * created just before the move from state 0 to 1. When state 0 is reached, or when that 0-to-1
 * move fails, the SQLite database is closed and the native part is destroyed.
 */
package global.runtime;

public final class StorageStateListener implements GameStateSource.StateListener {
    public final ModuleLocalStorageJNI storage;
    public final GameSystemJNI gameSystem;

    public StorageStateListener(ModuleLocalStorageJNI storage, GameSystemJNI gameSystem) {
        this.storage = storage;
        this.gameSystem = gameSystem;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    storage.nativeCreate(gameSystem.getJNIPtr());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        switch (newState) {
            case 0:
                // Runs on every change into state 0, whatever the old state was, and closes the
                // database before the native part goes away.
                this.storage._closeDatabaseSQLite();
                storage.nativeDestroy(gameSystem.getJNIPtr());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable error) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    // Undoes the nativeCreate that preStateChange ran for this same failed
                    // transition.
                    this.storage._closeDatabaseSQLite();
                    storage.nativeDestroy(gameSystem.getJNIPtr());
                }
                break;
            default:
                break;
        }
    }
}
