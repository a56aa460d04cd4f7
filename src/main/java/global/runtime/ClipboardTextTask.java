/*
 * Defers applying clipboard text to whichever thread runs this Runnable, passing the captured
 * module and text to applyClipboardText.
 */
package global.runtime;

public final class ClipboardTextTask implements Runnable {
    public final ClipboardModule clipboard;
    public final String text;

    public ClipboardTextTask(ClipboardModule clipboard, String text) {
        this.clipboard = clipboard;
        this.text = text;
    }

    @Override
    public final void run() {
        ClipboardModule.applyClipboardText(this.clipboard, this.text);
    }
}
