/*
 * Handles the result of a clipboard write. On success it stores the text through
 * ClipboardModule.setClipboardText and reports true to native code; on failure it reports false
 * and leaves the clipboard untouched.
 */
package global.runtime;

public final class ClipboardSetCallback implements GameStateSource.ClipboardCallback {
    
    public final ClipboardModule owner;

    public ClipboardSetCallback(ClipboardModule module) {
        owner = module;
    }

    @Override
    public final void success(String text) {
        ClipboardModule.setClipboardText(owner, text);
        ClipboardModule module = owner;
        module.nativeOnSetClipboardData(module.jni.getJNIPtr(), true);
    }

    @Override
    public final void failure() {
        ClipboardModule module = owner;
        module.nativeOnSetClipboardData(module.jni.getJNIPtr(), false);
    }
}
