/*
 * Engine stand-in for global.runtime.ModuleRuntimeNetworkJNI (network type and status). The class
 * is a BroadcastReceiver, so its shadow extends Robolectric's receiver shadow.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Extending ShadowBroadcastReceiver leaves Robolectric's receiver behaviour on the inherited
 * methods. The four methods shadowed here are only recorded in EngineRecord.
 */
@Implements(className = "global.runtime.ModuleRuntimeNetworkJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeNetworkJNI extends ShadowBroadcastReceiver {

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("ModuleRuntimeNetworkJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("ModuleRuntimeNetworkJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeNetworkOnGetType(long ptr, String type) {
        EngineRecord.record("nativeNetworkOnGetType", ptr, type);
    }

    @Implementation
    protected void nativeNetworkStatusChange(long ptr, String status) {
        EngineRecord.record("nativeNetworkStatusChange", ptr, status);
    }
}
