/*
 * Unregisters the network module's connectivity receiver if NetworkRegisterRunnable registered it,
 * clearing the flag first so repeated runs do nothing.
 */
package global.runtime;

public final class NetworkUnregisterRunnable implements Runnable {

    public final NetworkModule receiver;

    public NetworkUnregisterRunnable(NetworkModule receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.registered) {
            receiver.registered = false;
            receiver.gameSystem.context.unregisterReceiver(receiver);
        }
    }
}
