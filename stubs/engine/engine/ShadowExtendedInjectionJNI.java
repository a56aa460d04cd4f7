/*
 * Engine stand-in for global.runtime.ExtendedInjectionJNI: keeps the registered extended clients
 * (one name once per game system) and the Java objects it holds by handle, and takes callback
 * and promise results.
 */
package engine;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Clients and held objects stay in static maps from test to test. Registering the same pointer and
 * name twice returns false and keeps the first target, held handles are never released, and
 * nativeGetJavaObject is the only native here that records nothing.
 */
@Implements(className = "global.runtime.ExtendedInjectionJNI", isInAndroidSdk = false)
public class ShadowExtendedInjectionJNI {
    private static final Map<String, Object> CLIENTS = new HashMap<>();
    private static final Map<Long, Object> HELD = new HashMap<>();

    @Implementation
    protected void nativeCreate(long nativePointer) {
        EngineRecord.record("ExtendedInjectionJNI.nativeCreate", nativePointer);
    }

    @Implementation
    protected void nativeDestroy(long nativePointer) {
        EngineRecord.record("ExtendedInjectionJNI.nativeDestroy", nativePointer);
    }

    @Implementation
    protected boolean nativeRegisterExtendedClient(long nativePointer, String name, String schema, Object target) {
        EngineRecord.record("nativeRegisterExtendedClient", nativePointer, name, schema, target);
        synchronized (CLIENTS) {
            return CLIENTS.putIfAbsent(nativePointer + "/" + name, target) == null;
        }
    }

    @Implementation
    protected long nativeHoldJavaObject(long nativePointer, Object target) {
        EngineRecord.record("nativeHoldJavaObject", nativePointer, target);
        long handle = EngineRecord.pointer();
        synchronized (HELD) {
            HELD.put(handle, target);
        }
        return handle;
    }

    @Implementation
    protected Object nativeGetJavaObject(long handle) {
        synchronized (HELD) {
            return HELD.get(handle);
        }
    }

    @Implementation
    protected void nativeInvokeCallback(long nativePointer, int callbackId, byte[] arguments) {
        EngineRecord.record("nativeInvokeCallback", nativePointer, callbackId, arguments);
    }

    @Implementation
    protected void nativeReleaseCallback(long nativePointer, int callbackId) {
        EngineRecord.record("nativeReleaseCallback", nativePointer, callbackId);
    }

    @Implementation
    protected void nativeResolvePromise(long nativePointer, int promiseId, byte[] result) {
        EngineRecord.record("nativeResolvePromise", nativePointer, promiseId, result);
    }

    @Implementation
    protected void nativeRejectPromise(long nativePointer, int promiseId, String description) {
        EngineRecord.record("nativeRejectPromise", nativePointer, promiseId, description);
    }
}
