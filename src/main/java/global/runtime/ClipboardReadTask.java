/*
 * Reads the clipboard text for its ClipboardModule by delegating to
 * ClipboardModule.getClipboardText when run.
 */
package global.runtime;

public final class ClipboardReadTask implements Runnable {
    
    public final ClipboardModule owner;

    public ClipboardReadTask(ClipboardModule module) {
        owner = module;
    }

    @Override
    public final void run() {
        ClipboardModule.getClipboardText(owner);
    }
}
