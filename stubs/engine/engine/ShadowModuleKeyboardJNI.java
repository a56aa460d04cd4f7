/*
 * Engine stand-in for global.runtime.ModuleKeyboardJNI (the soft keyboard input module).
 * nativeCreate also records the module object, which is how the engine learns of it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "global.runtime.ModuleKeyboardJNI", isInAndroidSdk = false)
public class ShadowModuleKeyboardJNI {
    @RealObject
    private Object real;

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleKeyboardJNI.nativeCreate", ptr, real);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleKeyboardJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeOnInputChanged(long ptr, String content) {
        EngineRecord.record("nativeOnInputChanged", ptr, content);
    }

    @Implementation
    protected void nativeOnComplete(long ptr, String content) {
        EngineRecord.record("nativeOnComplete", ptr, content);
    }

    @Implementation
    protected void nativeOnConfirm(long ptr, String content) {
        EngineRecord.record("nativeOnConfirm", ptr, content);
    }
}
