/*
 * Engine stand-in for global.runtime.ModuleMediaContextJNI (the engine's audio output).
 */
package engine;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The audio config call is recorded with its context and buffer, and nothing else happens here.
 */
@Implements(className = "global.runtime.ModuleMediaContextJNI", isInAndroidSdk = false)
public class ShadowModuleMediaContextJNI {

    @Implementation
    protected void nativeMainThreadUpdateAudioConfig(long nativeContext, ByteBuffer buffer) {
        EngineRecord.record("nativeMainThreadUpdateAudioConfig", nativeContext, buffer);
    }

}
