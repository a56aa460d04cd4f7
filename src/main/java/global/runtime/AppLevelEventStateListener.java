/*
 * Creates the app-level event native object before the move from state 0 to 1. It destroys that
 * object once state 0 is reached, or when the move from 0 to 1 fails.
 */
package global.runtime;

public final class AppLevelEventStateListener implements GameStateSource.StateListener {
    
    public final ModuleRuntimeAppLevelEventJNI appEventJni;

    public AppLevelEventStateListener(ModuleRuntimeAppLevelEventJNI jni) {
        appEventJni = jni;
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            appEventJni.nativeCreate(appEventJni.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        if (to == 0) {
            appEventJni.nativeDestroy(appEventJni.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable throwable) {
        // Undoes the create from preStateChange, because the transition to state 1 failed.
        if (from == 0 && to == 1) {
            appEventJni.nativeDestroy(appEventJni.gameSystem.getJNIPtr());
        }
    }
}
