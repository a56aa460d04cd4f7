/*
 * Engine stand-in for global.runtime.ModuleRuntimeClipboardJNI (the clipboard module).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each call is only recorded. Clipboard results arrive as arguments and go to EngineRecord rather
 * than being kept in this class.
 */
@Implements(className = "global.runtime.ModuleRuntimeClipboardJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeClipboardJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeClipboardJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeClipboardJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnSetClipboardData(long ptr, boolean success) {
        EngineRecord.record("nativeOnSetClipboardData", ptr, success);
    }

    @Implementation
    protected void nativeOnGetClipboardData(long ptr, String content) {
        EngineRecord.record("nativeOnGetClipboardData", ptr, content);
    }
}
