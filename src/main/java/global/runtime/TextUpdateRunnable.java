/*
 * Sets the debug console overlay's text view to a fixed string when run. The view is read at run
 * time, not at construction, so the text is dropped if the overlay has no view then.
 */
package global.runtime;

import android.widget.TextView;

public final class TextUpdateRunnable implements Runnable {

    public final String text;

    public final DebugConsoleOverlay owner;

    public TextUpdateRunnable(DebugConsoleOverlay owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        TextView textView = owner.debugBadge;
        if (textView != null) {
            textView.setText(text);
        }
    }
}
