/*
 * Engine stand-in for global.runtime.SUDRuntimeGameCoreHandleImpl's native part: this engine
 * reports no optional features.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.SUDRuntimeGameCoreHandleImpl", isInAndroidSdk = false)
public class ShadowSUDRuntimeGameCoreHandleImpl {

    @Implementation
    protected static String[] NativeGetFeatures() {
        return new String[0];
    }
}
