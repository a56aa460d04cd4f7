/*
 * Replaces the text of the keyboard's input view on the thread that runs this task.
 */
package global.runtime;

import android.util.Log;

public final class KeyboardTextUpdateTask implements Runnable {
    public final String text;
    public final KeyboardModule controller;

    public KeyboardTextUpdateTask(KeyboardModule module, String text) {
        controller = module;
        this.text = text;
    }

    @Override
    public final void run() {
        // With no input view, meaning before showKeyboard, the update is dropped and logged at
        // level 5 to the runtime log and to logcat.
        if (controller.inputView == null) {
            final String msg = "updateKeyboard failed, call showKeyboard firstly!";
            SUDRuntimeLogJNI.Log(5, "rt_keyboard_java", msg);
            Log.e("rt_keyboard_java", msg);
            return;
        }
        controller.inputView.setText(text);
    }
}
