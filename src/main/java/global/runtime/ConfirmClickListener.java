/*
 * Sends the input text to native as a confirmation. Single-line input is then dismissed and
 * hidden, while multi-line input stays open.
 */
package global.runtime;

import android.view.View;
import android.view.View.OnClickListener;

public final class ConfirmClickListener implements OnClickListener {
    public final KeyboardModule editor;

    public ConfirmClickListener(KeyboardModule module) {
        this.editor = module;
    }

    @Override
    public final void onClick(View v) {
        this.editor.nativeOnConfirm(this.editor.gameSystem.getJNIPtr(), this.editor.inputView.getText().toString());
        if (!this.editor.multiLine) {
            if (this.editor.inputView != null) {
                this.editor.inputView.dismiss();
            }

            this.editor.hideKeyboard();
        }

    }
}
