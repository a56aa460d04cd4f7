/*
 * Hides the keyboard module through _hide whenever the watched view loses focus; gaining focus
 * does nothing.
 */
package global.runtime;

import android.view.View;

public final class FocusHideListener implements View.OnFocusChangeListener {
    public final KeyboardModule target;

    public FocusHideListener(KeyboardModule keyboardModule) {
        this.target = keyboardModule;
    }

    @Override
    public final void onFocusChange(View focusedView, boolean hasFocus) {
        if (!hasFocus) {
            this.target._hide();
        }
    }
}
