/*
 * Engine stand-in for global.runtime.ModuleDebuggableJNI (the debug overlay's native side). The
 * game's console output waits in a queue (gameLog) until the vConsole fetches it with
 * nativeGetLogs, as one console.log statement per line.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.ModuleDebuggableJNI", isInAndroidSdk = false)
public class ShadowModuleDebuggableJNI {
    private static final List<String> LOGS = new ArrayList<>();

    /** A line the game printed to its console. */
    public static synchronized void gameLog(String line) {
        LOGS.add("console.log(" + JSONObject.quote(line) + ")");
    }

    @Implementation
    protected long nativeCreate(long ptr) {
        long handle = EngineRecord.pointer();
        EngineRecord.record("ModuleDebuggableJNI.nativeCreate", ptr, handle);
        return handle;
    }

    @Implementation
    protected void nativeDestroy(long ptr, long handle) {
        EngineRecord.record("ModuleDebuggableJNI.nativeDestroy", ptr, handle);
    }

    @Implementation
    protected void nativeEnableDebugViewComplete(long ptr, int[] result) {
        EngineRecord.record("nativeEnableDebugViewComplete", ptr, result);
    }

    @Implementation
    protected void nativeEnableFPSCallback(long ptr, long handle, boolean enable) {
        EngineRecord.record("nativeEnableFPSCallback", ptr, handle, enable);
    }

    @Implementation
    protected String[] nativeGetLogs(long ptr, long handle) {
        synchronized (ShadowModuleDebuggableJNI.class) {
            EngineRecord.record("nativeGetLogs", ptr, handle);
            String[] logs = LOGS.toArray(new String[0]);
            LOGS.clear();
            return logs;
        }
    }
}
