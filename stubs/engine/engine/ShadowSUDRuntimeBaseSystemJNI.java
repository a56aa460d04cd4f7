/*
 * Engine stand-in for global.runtime.base.SUDRuntimeBaseSystemJNI (the base system info module).
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Instance and static calls alike are only recorded in EngineRecord. The three change notices
 * carry only the pointer.
 */
@Implements(className = "global.runtime.base.SUDRuntimeBaseSystemJNI", isInAndroidSdk = false)
public class ShadowSUDRuntimeBaseSystemJNI {
    @Implementation
    protected void nativeCreate(long ptr) {
        EngineRecord.record("SUDRuntimeBaseSystemJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineRecord.record("SUDRuntimeBaseSystemJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected static void nativeNotifySystemSettingChanged(long ptr) {
        EngineRecord.record("nativeNotifySystemSettingChanged", ptr);
    }

    @Implementation
    protected static void nativeNotifyAppAuthorizeSettingChanged(long ptr) {
        EngineRecord.record("nativeNotifyAppAuthorizeSettingChanged", ptr);
    }

    @Implementation
    protected static void nativeNotifyWindowInfoChanged(long ptr) {
        EngineRecord.record("nativeNotifyWindowInfoChanged", ptr);
    }
}
