/*
 * Ties the native side of SubpackageLoader to game state transitions. The native part is created
 * just before a transition from 0 to 1, and destroyed when any transition ends at state 0 or when
 * a 0-to-1 transition fails.
 */
package global.runtime;

public final class SubpackageStateListener implements GameStateSource.StateListener {
    public final SubpackageLoader moduleRuntime;

    public SubpackageStateListener(final SubpackageLoader moduleRuntime) {
        this.moduleRuntime = moduleRuntime;
    }

    @Override
    public final void preStateChange(final int oldState, final int newState) {
        if (oldState == 0 && newState == 1) {
            this.moduleRuntime.nativeCreate(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(final int oldState, final int newState) {
        if (newState == 0) {
            this.moduleRuntime.nativeDestroy(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(final int oldState, final int newState, final Throwable error) {
        // A failed 0-to-1 change tears down what preStateChange created, so each nativeCreate is
        // paired with a nativeDestroy.
        if (oldState == 0 && newState == 1) {
            this.moduleRuntime.nativeDestroy(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }
}
