/*
 * Carries the show-keyboard parameters (text, confirm type, input type, length limit, confirm-hold
 * flag and multi-line flag) to the thread that runs it. It then forwards them unchanged to
 * KeyboardModule.showInput.
 */
package global.runtime;

public final class ShowInputTask implements Runnable {
    public final String text, confirmType, inputType;
    public final int maxLength;
    public final boolean confirmHold, multiLine;
    public final KeyboardModule controller;

    public ShowInputTask(KeyboardModule module, String text, String confirmType, String inputType,
                         int maxLength, boolean confirmHold, boolean multiLine) {
        controller = module;
        this.text = text;
        this.confirmType = confirmType;
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.confirmHold = confirmHold;
        this.multiLine = multiLine;
    }

    @Override
    public final void run() {
        KeyboardModule.showInput(controller, text, confirmType, inputType, maxLength, confirmHold, multiLine);
    }
}
