/*
 * Dismisses the input view when one exists, then always calls hideKeyboard, even if no input view
 * was ever shown.
 */
package global.runtime;

public final class HideInputTask implements Runnable {
    public final KeyboardModule controller;

    public HideInputTask(KeyboardModule module) {
        controller = module;
    }

    @Override
    public final void run() {
        if (controller.inputView != null) {
            controller.inputView.dismiss();
        }
        controller.hideKeyboard();
    }
}
