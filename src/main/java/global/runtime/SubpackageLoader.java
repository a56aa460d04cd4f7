/*
 * Receives native subpackage load requests and hands each one to the main thread as a
 * SubpackageLoadRunnable. The constructor registers a SubpackageStateListener with the game system.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

public final class SubpackageLoader extends ModuleRuntimeSubpackageJNI {
    public GameStateSource.SubpackageLoadListener listener;
    public final GameSystemJNI gameSystem;

    public SubpackageLoader(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        gameSystem.addGameStateChangeListener(new SubpackageStateListener(this));
    }

    @Override
    public void _loadSubpackage(String name, String root) {
        // A Handler on the main looper runs every posted load on the UI thread, in the order the
        // loads were posted.
        new Handler(Looper.getMainLooper()).post(new SubpackageLoadRunnable(this, name, root));
    }
}
