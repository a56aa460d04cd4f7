/*
 * Engine stand-in for global.runtime.ModuleLocalStorageJNI (the game's localStorage).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Creation and destruction are only recorded in EngineRecord, and nothing else happens.
 */
@Implements(className = "global.runtime.ModuleLocalStorageJNI", isInAndroidSdk = false)
public class ShadowModuleLocalStorageJNI {

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleLocalStorageJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleLocalStorageJNI.nativeDestroy", ptr);
    }
}
