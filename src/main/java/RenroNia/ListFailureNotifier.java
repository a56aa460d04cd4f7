/*
 * Runnable that, when run, passes the stored IllegalAccessException to the holder's callback
 * through onListFailure and does nothing else.
 */
package RenroNia;

import impl.InstalledCoreScanner;

public final class ListFailureNotifier implements Runnable {
    public final InstalledCoreScanner holder;
    public final IllegalAccessException error;

    public ListFailureNotifier(InstalledCoreScanner holder, IllegalAccessException error) {
        this.holder = holder;
        this.error = error;
    }

    @Override
    public void run() {
        holder.callback.onListFailure(error);
    }
}
