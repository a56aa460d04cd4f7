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
    public final void preStateChange(final int n, final int n2) {
        if (n == 0 && n2 == 1) {
            this.moduleRuntime.nativeCreate(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(final int n, final int n2) {
        if (n2 == 0) {
            this.moduleRuntime.nativeDestroy(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(final int n, final int n2, final Throwable t) {
        // A failed 0-to-1 change tears down what preStateChange created, so each nativeCreate is
        // paired with a nativeDestroy.
        if (n == 0 && n2 == 1) {
            this.moduleRuntime.nativeDestroy(this.moduleRuntime.gameSystem.getJNIPtr());
        }
    }
}
