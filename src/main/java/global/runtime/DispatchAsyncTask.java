/*
 * Calls an exported Java method by name on the main thread for an asynchronous native call. The
 * method is looked up in SyncMethodCache for the target's class, and its arguments are decoded
 * from TLV bytes. If any parameter type is a promise interface, a ListenerRef for promiseId is
 * wrapped in a proxy of that interface and appended as the last argument. Errors are unwrapped to
 * their cause. They reject the promise through the owner when a promise argument was built, and
 * are otherwise only logged.
 */
package global.runtime;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DispatchAsyncTask implements Runnable {
    public final Object target;
    public final String methodName;
    public final int promiseId;
    public final byte[] args;
    public final JavaObjectResolver owner;

    public DispatchAsyncTask(JavaObjectResolver javaObjectResolver, Object target, String methodName, int promiseId, byte[] args) {
        this.owner = javaObjectResolver;
        this.target = target;
        this.methodName = methodName;
        this.promiseId = promiseId;
        this.args = args;
    }

    @Override
    public void run() {
        // Becomes true only once a promise argument is built, so lookup or decode errors before
        // that point are logged instead of rejecting the promise.
        boolean isPromise = false;
        try {
            Method method = (Method) SyncMethodCache.getSyncMethods(this.target.getClass()).get(this.methodName);
            if (method != null) {
                // A null result is handled below by passing the promise argument on its own.
                Object[] methodArgs = TlvCodec.decodeArgs(this.args, method.getParameterTypes(), this.owner);
                ReflectionArgs.checkArgCount(method, methodArgs);
                Class<?>[] paramTypes = method.getParameterTypes();
                boolean hasPromiseParam = false;
                for (Class<?> paramType : paramTypes) {
                    if (ProxyUtil.isPromiseInterface(paramType)) {
                        hasPromiseParam = true;
                        break;
                    }
                }
                if (hasPromiseParam) {
                    isPromise = true;
                    Object listenerRef = new ListenerRef(this.owner, this.promiseId);
                    int length = paramTypes.length;
                    int i = 0;
                    // The first promise-typed parameter decides which interface the proxy
                    // implements.
                    while (true) {
                        if (i >= length) {
                            break;
                        }
                        Class<?> paramType = paramTypes[i];
                        if (ProxyUtil.isPromiseInterface(paramType)) {
                            listenerRef = ProxyUtil.wrapPromise(paramType, listenerRef);
                            break;
                        }
                        i++;
                    }
                    if (methodArgs == null) {
                        methodArgs = new Object[]{listenerRef};
                    } else {
                        // The promise argument always goes last; for example, two decoded
                        // arguments become a three-element array.
                        Object[] extended = new Object[methodArgs.length + 1];
                        System.arraycopy(methodArgs, 0, extended, 0, methodArgs.length);
                        extended[methodArgs.length] = listenerRef;
                        methodArgs = extended;
                    }
                }
                method.invoke(this.target, methodArgs);
                return;
            }
            throw new NoSuchMethodException("Method " + this.methodName + " not found or not exported in " + this.target.getClass().getName());
        } catch (Exception e) {
            Throwable cause = e;
            // Reflection wraps the method's own exception, and its cause carries the meaningful
            // message.
            if ((e instanceof InvocationTargetException) && e.getCause() != null)
                cause = e.getCause();
            String msg = cause.getMessage();
            // Exceptions without a message fall back to toString, which at least names the
            // exception class.
            if (msg == null) {
                msg = cause.toString();
            }
            if (isPromise) {
                this.owner.nativeRejectPromise(this.owner.gameSystem.getJNIPtr(), this.promiseId, msg);
            } else {
                String message = "dispatchAsync error: method=" + this.methodName + " msg=" + msg;
                SUDRuntimeLogJNI.Log(5, "rt_extended_dispatcher", message);
                Log.e("rt_extended_dispatcher", message);
            }
        }
    }
}
