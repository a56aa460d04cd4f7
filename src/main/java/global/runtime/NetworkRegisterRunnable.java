/*
 * Registers the network module for connectivity-change broadcasts only once. The registered flag
 * makes repeated runs no-ops and pairs with NetworkUnregisterRunnable, which clears it. The flag
 * is set before registering, so a throw from registerReceiver still leaves it true.
 */
package global.runtime;

import android.content.IntentFilter;

public final class NetworkRegisterRunnable implements Runnable {

    public final NetworkModule receiver;

    public NetworkRegisterRunnable(NetworkModule receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (!receiver.registered) {
            receiver.registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            receiver.gameSystem.context.registerReceiver(receiver, intentFilter);
        }
    }
}
