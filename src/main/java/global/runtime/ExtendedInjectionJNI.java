/*
 * Declares the native side of an extended-client bridge. Subclasses implement synchronous and
 * asynchronous dispatch. Native methods register clients, hold Java objects, and complete
 * callbacks and promises by integer token. NativeInit runs once when the class loads.
 */
package global.runtime;

abstract class ExtendedInjectionJNI {
    static {
        NativeInit();
    }

    public abstract byte[] _dispatchExtendedClientSync(Object target, String key, byte[] parameters);
    /**
     * Takes a callback_token, the same kind of int that nativeInvokeCallback and
     * nativeReleaseCallback accept.
     */
    public abstract void _dispatchExtendedClientAsync(Object target, String key, int callback_token, byte[] parameters);

    public native void nativeCreate(long nativePointer);
    public native void nativeDestroy(long nativePointer);

    public native boolean nativeRegisterExtendedClient(long nativePointer, String client_key, String method_key, Object target);

    public native long nativeHoldJavaObject(long nativePointer, Object target);
    public native Object nativeGetJavaObject(long nativePointer);

    public native void nativeInvokeCallback(long nativePointer, int callback_token, byte[] arguments);
    public native void nativeReleaseCallback(long nativePointer, int callback_token);

    public native void nativeResolvePromise(long nativePointer, int promise_token, byte[] result);
    public native void nativeRejectPromise(long nativePointer, int promise_token, String description);

    public static native void NativeInit();

}
