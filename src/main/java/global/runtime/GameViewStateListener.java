/*
 * Ties the game view's native object to game state transitions: it is created before the move from
 * 0 to 1, and destroyed once state 0 is reached or when that move fails. Each new state is also
 * copied into touchMode.
 */
package global.runtime;

public final class GameViewStateListener implements GameStateSource.StateListener {
    
    public final GameViewJNI viewJni;

    public GameViewStateListener(GameViewJNI jni) {
        viewJni = jni;
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            viewJni.nativeCreate(viewJni.nativePtr);
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        viewJni.touchMode = to;
        if (to == 0) {
            viewJni.nativeDestroy(viewJni.nativePtr);
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable throwable) {
        // Undoes the create done in preStateChange, because the transition to state 1 failed.
        if (from == 0 && to == 1) {
            viewJni.nativeDestroy(viewJni.nativePtr);
        }
    }
}
