/*
 * Ties the debug console overlay's native side to game state transitions. Before the 0 to 1 move
 * it creates the native side and keeps the returned value in nativeHandle, which is later passed
 * back to nativeDestroy. After a move into 0, or a failed 0 to 1 move, it resets frameTick, turns
 * off consoleVisible, unregisters any VConsole listener, then destroys the native side.
 */
package global.runtime;

import android.util.Log;

public final class DebuggableStateListener implements GameStateSource.StateListener {

    public final GameSystemJNI jni;

    public final DebugConsoleOverlay owner;

    public DebuggableStateListener(DebugConsoleOverlay owner, GameSystemJNI jni) {
        this.owner = owner;
        this.jni = jni;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            owner.nativeHandle = owner.nativeCreate(jni.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            owner.frameTick = 0L;
            VConsoleListener vConsoleListener = owner.vConsoleView;
            if (vConsoleListener != null) {
                // consoleVisible is cleared only when a listener exists, and before that listener
                // is told to unregister.
                owner.consoleVisible = false;
                vConsoleListener.onUnregisterListener();
            }
            owner.nativeDestroy(jni.getJNIPtr(), owner.nativeHandle);
        }
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable throwable) {
        String msg = "ModuleDebuggable onFailure:" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_debug_jni", msg);
        Log.e("rt_debug_jni", msg);
        // Failures of every transition are logged above, but only a failed 0 to 1 move tears down.
        if (oldState == 0 && newState == 1) {
            owner.frameTick = 0L;
            VConsoleListener vConsoleListener = owner.vConsoleView;
            if (vConsoleListener != null) {
                owner.consoleVisible = false;
                vConsoleListener.onUnregisterListener();
            }
            owner.nativeDestroy(jni.getJNIPtr(), owner.nativeHandle);
        }
    }
}
