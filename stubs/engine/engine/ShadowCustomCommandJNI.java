/*
 * Engine stand-in for global.runtime.CustomCommandJNI: takes scripts to run (the engine answers
 * later through _onRunScriptComplete) and the results of custom commands.
 */
package engine;

import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.CustomCommandJNI", isInAndroidSdk = false)
public class ShadowCustomCommandJNI {

    @Implementation
    protected void nativeCreate(long nativePointer) {
        EngineRecord.record("CustomCommandJNI.nativeCreate", nativePointer);
    }

    @Implementation
    protected void nativeDestroy(long nativePointer) {
        EngineRecord.record("CustomCommandJNI.nativeDestroy", nativePointer);
    }

    /** Accepts the script: null means no immediate error. */
    @Implementation
    protected String NativeOnRunScript(long nativePointer, String script, Object callback) {
        EngineRecord.record("NativeOnRunScript", nativePointer, script, callback);
        return null;
    }

    @Implementation
    protected void NativeOnCallCustomCommandComplete(long nativePointer, int eventId, boolean success, Bundle result, String message) {
        EngineRecord.record("NativeOnCallCustomCommandComplete", nativePointer, eventId, success, result, message);
    }
}
