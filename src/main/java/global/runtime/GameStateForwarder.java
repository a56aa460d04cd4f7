/*
 * Ties the native side's lifetime to state transitions reported through the listener callbacks,
 * passing the game system's JNI pointer on each call. The native create call runs before a change
 * from state 0 to 1 takes effect. The destroy call runs after any change into state 0, and also
 * when that 0-to-1 change fails.
 */
package global.runtime;

public final class GameStateForwarder implements GameStateSource.StateListener {

    public final GameSystemJNI systemJni;
    public final SystemInfoModule nativeHost;

    public GameStateForwarder(SystemInfoModule nativeHost, GameSystemJNI gameSystemJNI) {
        this.nativeHost = nativeHost;
        this.systemJni = gameSystemJNI;
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            this.nativeHost.nativeCreate(this.systemJni.getJNIPtr());
        }
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void onStateChanged(int from, int to) {
        if (to == 0) {
            this.nativeHost.nativeDestroy(this.systemJni.getJNIPtr());
        }
    }

    @Override // global.runtime.GameStateSource.StateListener
    public final void onFailure(int from, int to, Throwable error) {
        if (from == 0 && to == 1) {
            this.nativeHost.nativeDestroy(this.systemJni.getJNIPtr());
        }
    }
}
