/*
 * Handles the result of a clipboard write. On success it stores the text through
 * ModuleRuntimeClipboardImpl.writeClipboard and reports true to native code; on failure it reports
 * false and leaves the clipboard untouched.
 */
package global.runtime;

public final class ClipboardSetCallback implements GameStateSource.ClipboardCallback {
    
    public final ModuleRuntimeClipboardImpl owner;

    public ClipboardSetCallback(ModuleRuntimeClipboardImpl module) {
        owner = module;
    }

    @Override
    public final void success(String text) {
        ModuleRuntimeClipboardImpl.writeClipboard(owner, text);
        ModuleRuntimeClipboardImpl module = owner;
        module.nativeOnSetClipboardData(module.jni.getJNIPtr(), true);
    }

    @Override
    public final void failure() {
        ModuleRuntimeClipboardImpl module = owner;
        module.nativeOnSetClipboardData(module.jni.getJNIPtr(), false);
    }
}
