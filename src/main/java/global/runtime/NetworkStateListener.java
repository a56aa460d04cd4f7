/*
 * Drives the network module through game-state transitions. It creates the native side before a
 * move from 0 to 1, unregisters the broadcast receiver before entering 0, and destroys the native
 * side after reaching 0 or when a move from 0 to 1 fails.
 */
package global.runtime;

import android.util.Log;

public final class NetworkStateListener implements GameStateSource.StateListener {
    public final NetworkModule owner;

    public NetworkStateListener(NetworkModule owner) {
        this.owner = owner;
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            // The native side exists before state 1 begins.
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
        } else if (to == 0) {
            if (owner.registered) {
                // The flag is cleared first, so a second move to 0 skips unregisterReceiver, which
                // throws for a receiver that is not registered.
                owner.registered = false;
                owner.gameSystem.context.unregisterReceiver(owner);
            }
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        if (to == 0) {
            // Pending queries are dropped before the native side is destroyed.
            owner.pendingQueries.clear();
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable cause) {
        String msg = cause.getMessage();
        // A cause with no message is logged as "unknown error".
        if (msg == null) msg = "unknown error";
        SUDRuntimeLogJNI.Log(5, "rt_network_java", msg);
        Log.e("rt_network_java", msg);
        // Only a failed move from 0 to 1 tears down. Other failures are just logged.
        if (from == 0 && to == 1) {
            owner.pendingQueries.clear();
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
        }
    }

}
