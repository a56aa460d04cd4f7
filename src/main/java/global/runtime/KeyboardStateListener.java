/*
 * Keeps the keyboard module's native object in step with game state transitions, and logs any
 * transition failure.
 */
package global.runtime;

import android.util.Log;

public final class KeyboardStateListener implements GameStateSource.StateListener {
    
    public final KeyboardModule owner;

    public KeyboardStateListener(KeyboardModule module) {
        owner = module;
    }

    @Override
    public final void preStateChange(int from, int to) {
        // The native create runs before entering state 1; any move toward state 0 hides the input
        // first.
        if (from == 0 && to == 1) {
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
        } else if (to == 0) {
            owner.hideKeyboard();
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        // The native destroy waits until state 0 is reached, after hideKeyboard has already run.
        if (to == 0) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable throwable) {
        // Every failure is logged to both logs; only a failed move from 0 to 1 also destroys the
        // native object.
        String msg = "ModuleKeyboard onFailure:" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_keyboard_java", msg);
        Log.e("rt_keyboard_java", msg);
        if (from == 0 && to == 1) {
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }
}
