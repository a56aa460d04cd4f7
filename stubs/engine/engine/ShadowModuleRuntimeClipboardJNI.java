/*
 * Engine stand-in for global.runtime.ModuleRuntimeClipboardJNI (the clipboard module).
 * nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleRuntimeClipboardJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeClipboardJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeClipboardJNI.nativeCreate", ptr, real);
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
