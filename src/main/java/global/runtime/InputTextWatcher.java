/*
 * Forwards each finished edit of an UnderlineEditText to native code. afterTextChanged sends the
 * whole current text, not just the changed range, together with the keyboard module's JNI pointer;
 * the other two callbacks do nothing.
 */
package global.runtime;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputTextWatcher implements TextWatcher {
    public final UnderlineEditText owner;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        KeyboardModule module = this.owner.keyboard;
        long jniPtr = module.gameSystem.getJNIPtr();
        String text = editable.toString();
        module.nativeOnInputChanged(jniPtr, text);
    }

    public InputTextWatcher(UnderlineEditText owner) {
        this.owner = owner;
    }
}
