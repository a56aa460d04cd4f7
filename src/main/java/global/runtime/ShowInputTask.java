/*
 * Carries the show-keyboard parameters (initial text, hint, confirm label, length limit, password
 * flag and multi-line flag) to the thread that runs it. It then forwards them unchanged to
 * KeyboardModule.showInput.
 */
package global.runtime;

public final class ShowInputTask implements Runnable {
    public final String initialText, hint, confirmText;
    public final int maxLength;
    public final boolean secure, multiLine;
    public final KeyboardModule controller;

    public ShowInputTask(KeyboardModule module, String _initial, String _hint, String _confirm,
                         int len, boolean pwd, boolean multi) {
        controller = module;
        initialText = _initial;
        hint = _hint;
        confirmText = _confirm;
        maxLength = len;
        secure = pwd;
        multiLine = multi;
    }

    @Override
    public final void run() {
        KeyboardModule.showInput(controller, initialText, hint, confirmText, maxLength, secure, multiLine);
    }
}
