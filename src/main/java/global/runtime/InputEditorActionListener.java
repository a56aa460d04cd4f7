/*
 * Editor-action listener that dismisses the input controller when an IME action arrives while
 * inputActive is false; otherwise it leaves the controller alone.
 */
package global.runtime;

import android.view.KeyEvent;
import android.widget.TextView;

public final class InputEditorActionListener implements TextView.OnEditorActionListener {

    public final UnderlineEditText inputController;

    public InputEditorActionListener(UnderlineEditText inputController) {
        this.inputController = inputController;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!inputController.inputActive) {
            inputController.dismiss();
        }
        // Return false to allow normal IME action processing
        return false;
    }
}
