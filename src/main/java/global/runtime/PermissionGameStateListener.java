/*
 * Ties the permission module's native counterpart to state changes. Native create runs before the
 * 0-to-1 transition. Native destroy runs once the state reaches 0, or when that 0-to-1 transition
 * fails, so a failed start does not leave a native object behind.
 */
package global.runtime;

import android.util.Log;

public final class PermissionGameStateListener implements GameStateSource.StateListener {

    public final PermissionModule owner;

    public PermissionGameStateListener(PermissionModule owner) {
        this.owner = owner;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        // state 0 -> 1: module is starting
        if (oldState == 0 && newState == 1) {
            // Create happens before the transition, so the native side exists once state 1 is
            // reached.
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable throwable) {
        String msg = "ModuleQueryPermission onFailure：" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_permission_java", msg);
        Log.e("rt_permission_java", msg);
        // Failures on other transitions are only logged.
        if (oldState == 0 && newState == 1) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }
}
