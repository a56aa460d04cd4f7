/*
 * Handles the result of a clipboard read: on success it passes the text to native code through
 * nativeOnGetClipboardData, and on failure it passes null.
 */
package global.runtime;

public final class ClipboardGetCallback implements GameStateSource.ClipboardCallback {
    
    public final ClipboardModule owner;

    public ClipboardGetCallback(ClipboardModule module) {
        owner = module;
    }

    @Override
    public final void success(String text) {
        ClipboardModule module = owner;
        module.nativeOnGetClipboardData(module.jni.getJNIPtr(), text);
    }

    @Override
    public final void failure() {
        ClipboardModule module = owner;
        module.nativeOnGetClipboardData(module.jni.getJNIPtr(), null);
    }
}
