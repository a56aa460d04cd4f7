/*
 * Defers applying clipboard text to whichever thread runs this Runnable, passing the captured
 * module and text to handleSetClipboardData.
 */
package global.runtime;

public final class ClipboardTextTask implements Runnable {
    public final ModuleRuntimeClipboardImpl clipboard;
    public final String text;

    public ClipboardTextTask(ModuleRuntimeClipboardImpl clipboard, String text) {
        this.clipboard = clipboard;
        this.text = text;
    }

    @Override
    public final void run() {
        ModuleRuntimeClipboardImpl.handleSetClipboardData(this.clipboard, this.text);
    }
}
