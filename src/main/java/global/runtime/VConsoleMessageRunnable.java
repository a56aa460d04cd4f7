/*
 * Calls the overlay's VConsole listener when run, and does nothing if no listener is set at that
 * moment.
 */
package global.runtime;

public final class VConsoleMessageRunnable implements Runnable {

    public final DebugConsoleOverlay owner;

    public VConsoleMessageRunnable(DebugConsoleOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        VConsoleListener vConsoleListener = owner.vConsoleView;
        if (vConsoleListener != null) {
            vConsoleListener.onVConsoleMessage();
        }
    }
}
