/*
 * Click handler for the console button: it flips the console's visible flag, tells the listener
 * whether the console is shown or hidden, and raises the button and any overlay view to the front.
 */
package global.runtime;

import android.view.View;

public final class VConsoleToggleListener implements View.OnClickListener {
    public final DebugConsoleOverlay vConsole;

    public VConsoleToggleListener(final DebugConsoleOverlay vConsole) {
        this.vConsole = vConsole;
    }

    @Override
    public final void onClick(final View view) {
        final DebugConsoleOverlay vConsole = this.vConsole;
        // The flag is flipped before the listener is called, so the listener sees the new state.
        vConsole.consoleVisible = !vConsole.consoleVisible;
        if (this.vConsole.consoleVisible) {
            this.vConsole.vConsoleView.onVConsoleShow();
        }
        else {
            this.vConsole.vConsoleView.onVConsoleHide();
        }
        this.vConsole.consoleButton.bringToFront();
        if (this.vConsole.container != null) {
            this.vConsole.container.bringToFront();
        }
    }
}
