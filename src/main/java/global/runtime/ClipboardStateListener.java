/*
 * Ties the native clipboard's lifetime to the game state. Native creation happens before a move
 * from state 0 to 1, and destruction happens after any move into state 0. A failed move from 0 to
 * 1 destroys what was created.
 */
package global.runtime;

import android.util.Log;

public final class ClipboardStateListener implements GameStateSource.StateListener {
    public final ModuleRuntimeClipboardImpl clipboardModule;

    public ClipboardStateListener(ModuleRuntimeClipboardImpl clipboardModule) {
        this.clipboardModule = clipboardModule;
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        // Any transition into 0 destroys the native clipboard, whatever the previous state was.
        if (newState == 0) {
            ModuleRuntimeClipboardImpl clipboardModule = this.clipboardModule;
            long jniPtr = clipboardModule.jni.getJNIPtr();
            clipboardModule.nativeDestroy(jniPtr);
        }
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            ModuleRuntimeClipboardImpl clipboardModule = this.clipboardModule;
            long jniPtr = clipboardModule.jni.getJNIPtr();
            clipboardModule.nativeCreate(jniPtr);
        }
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        String errorMessage = error.getMessage();
        // A null message is replaced so both logs always receive a non-null string.
        if (errorMessage == null) {
            errorMessage = "unknown error";
        }
        SUDRuntimeLogJNI.Log(5, "rt_clipboard_java", errorMessage);
        Log.e("rt_clipboard_java", errorMessage);
        if (oldState == 0 && newState == 1) {
            ModuleRuntimeClipboardImpl clipboardModule = this.clipboardModule;
            long jniPtr = clipboardModule.jni.getJNIPtr();
            clipboardModule.nativeDestroy(jniPtr);
        }
    }
}
