/*
 * Engine stand-in for global.runtime.SUDRuntimeMediaPlayerHandleJNI (the engine's handle on one
 * of its media players).
 */
package engine;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Calls are only recorded in EngineRecord. nativeConstruct returns EngineRecord.pointer(), and
 * both setters return true whatever their arguments.
 */
@Implements(className = "global.runtime.SUDRuntimeMediaPlayerHandleJNI", isInAndroidSdk = false)
public class ShadowSUDRuntimeMediaPlayerHandleJNI {

    @Implementation
    protected long nativeConstruct(long systemID, long instanceID) {
        EngineRecord.record("SUDRuntimeMediaPlayerHandleJNI.nativeConstruct", systemID, instanceID);
        return EngineRecord.pointer();
    }

    @Implementation
    protected void nativeDestruct(long ptr) {
        EngineRecord.record("SUDRuntimeMediaPlayerHandleJNI.nativeDestruct", ptr);
    }

    @Implementation
    protected boolean nativeSetMediaPlayerDestroyedListener(long ptr, boolean enable) {
        EngineRecord.record("nativeSetMediaPlayerDestroyedListener", ptr, enable);
        return true;
    }

    @Implementation
    protected boolean nativeSetMediaSurface(long systemID, long ptr, Surface surface) {
        EngineRecord.record("nativeSetMediaSurface", systemID, ptr, surface);
        return true;
    }
}
