/*
 * Ties the extended dispatcher's native side to game state transitions. It is created before the
 * move from state 0 to 1 and destroyed after any move into state 0. If the 0 to 1 move fails it is
 * destroyed as well, so the create made in preStateChange is undone.
 */
package global.runtime;

public final class LifecycleStateListener implements GameStateSource.StateListener {

    public final JavaObjectResolver owner;

    public LifecycleStateListener(JavaObjectResolver owner) {
        this.owner = owner;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            JavaObjectResolver extendedDispatcher = owner;
            extendedDispatcher.nativeCreate(extendedDispatcher.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            JavaObjectResolver extendedDispatcher = owner;
            extendedDispatcher.nativeDestroy(extendedDispatcher.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable throwable) {
        if (oldState == 0 && newState == 1) {
            JavaObjectResolver extendedDispatcher = owner;
            extendedDispatcher.nativeDestroy(extendedDispatcher.gameSystem.getJNIPtr());
        }
    }
}
