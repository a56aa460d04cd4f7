/*
 * Engine stand-in for global.runtime.LoopModelJNI: receives the engine loop's timer and
 * wake-up messages.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.LoopModelJNI", isInAndroidSdk = false)
public class ShadowLoopModelJNI {

    @Implementation
    protected void jniOnTimeout(long nativePtr, int timerId) {
        EngineRecord.record("jniOnTimeout", nativePtr, timerId);
    }

    @Implementation
    protected void jniOnNotifyAsync(long nativePtr) {
        EngineRecord.record("jniOnNotifyAsync", nativePtr);
    }
}
