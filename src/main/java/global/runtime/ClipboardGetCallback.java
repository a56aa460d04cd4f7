/*
 * Handles the result of a clipboard read: on success it passes the text to native code through
 * nativeOnGetClipboardData, and on failure it passes null.
 */
package global.runtime;

public final class ClipboardGetCallback implements GameStateSource.ClipboardCallback {
    
    public final ModuleRuntimeClipboardImpl owner;

    public ClipboardGetCallback(ModuleRuntimeClipboardImpl module) {
        owner = module;
    }

    @Override
    public final void success(String text) {
        ModuleRuntimeClipboardImpl module = owner;
        module.nativeOnGetClipboardData(module.jni.getJNIPtr(), text);
    }

    @Override
    public final void failure() {
        ModuleRuntimeClipboardImpl module = owner;
        module.nativeOnGetClipboardData(module.jni.getJNIPtr(), null);
    }
}
