/*
 * Passes global layout events to the console's resize logic only while the console is shown; a
 * hidden console keeps its size.
 */
package global.runtime;

import android.view.ViewTreeObserver;

public final class ConsoleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VConsoleView console;

    public ConsoleLayoutListener(VConsoleView console) {
        this.console = console;
    }

    public final void onGlobalLayout() {
        if (this.console.consoleShown) {
            this.console._resizeContent();
        }
    }
}
