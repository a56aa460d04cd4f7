/*
 * Reads the clipboard text for its ModuleRuntimeClipboardImpl by delegating to
 * ModuleRuntimeClipboardImpl.handleGetClipboardData when run.
 */
package global.runtime;

public final class ClipboardReadTask implements Runnable {
    
    public final ModuleRuntimeClipboardImpl owner;

    public ClipboardReadTask(ModuleRuntimeClipboardImpl module) {
        owner = module;
    }

    @Override
    public final void run() {
        ModuleRuntimeClipboardImpl.handleGetClipboardData(owner);
    }
}
