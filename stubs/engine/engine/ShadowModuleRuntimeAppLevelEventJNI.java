/*
 * Engine stand-in for global.runtime.ModuleRuntimeAppLevelEventJNI (app-level audio interruption
 * events).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation, destruction, and the start and end of audio interruptions are only recorded in
 * EngineRecord.
 */
@Implements(className = "global.runtime.ModuleRuntimeAppLevelEventJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeAppLevelEventJNI {

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeAppLevelEventJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeAppLevelEventJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeAudioInterruptionBegin(long ptr) {
        EngineRecord.record("nativeAudioInterruptionBegin", ptr);
    }

    @Implementation
    protected void nativeAudioInterruptedEnd(long ptr) {
        EngineRecord.record("nativeAudioInterruptedEnd", ptr);
    }
}
