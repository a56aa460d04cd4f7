/*
 * Dynamic-proxy handler that turns calls on a callback interface into native calls for one
 * callback record. Methods declared by Object are handed to ProxyUtil. invoke encodes its
 * arguments with TlvCodec and forwards them with the record's callbackId. release marks the record
 * as released and notifies native code once. After release, invoke calls are ignored, and any
 * other method name throws UnsupportedOperationException.
 */
package global.runtime;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class CallbackProxyHandler implements InvocationHandler {
    public final CallbackReleaser holder;

    public CallbackProxyHandler(CallbackReleaser holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return ProxyUtil.invokeObjectMethod(proxy, method, args);
        }

        final String methodName = method.getName();
        if ("invoke".equals(methodName)) {
            // The first argument is either the argument array itself or a single argument.
            final Object[] callbackArgs;
            // No arguments gives an empty array, a null first argument gives {null}, an Object[]
            // is passed through as is, and any other value x becomes {x}; only args[0] is read.
            if (args == null || args.length == 0) {
                callbackArgs = new Object[0];
            } else if (args[0] == null) {
                callbackArgs = new Object[1];
                callbackArgs[0] = null;
            } else if (args[0] instanceof Object[]) {
                callbackArgs = (Object[]) args[0];
            } else {
                callbackArgs = new Object[1];
                callbackArgs[0] = args[0];
            }
            // The owner is held weakly; if it has been collected, the call is logged at level 4
            // and dropped, and null is returned either way.
            if (!holder.released) {
                final JavaObjectResolver resolver = holder.ownerRef.get();
                if (resolver == null) {
                    String msg = "skip invoke callback, extendedInjection released: callbackId=" +
                            holder.callbackId;
                    SUDRuntimeLogJNI.Log(4, "rt_callback_proxy", msg);
                    Log.w("rt_callback_proxy", msg);
                } else {
                    final byte[] payload = TlvCodec.encodeArgs(callbackArgs);
                    resolver.nativeInvokeCallback(resolver.gameSystem.getJNIPtr(),
                            holder.callbackId, payload);
                }
            }
            return null;
        }
        if ("release".equals(methodName)) {
            if (!holder.released) {
                // The flag is set before the owner lookup, so release is sent at most once, and a
                // release skipped because the owner is gone is never retried.
                holder.released = true;
                final JavaObjectResolver resolver = holder.ownerRef.get();
                if (resolver == null) {
                    String msg = "skip release callback, extendedInjection released: callbackId=" +
                            holder.callbackId;
                    SUDRuntimeLogJNI.Log(4, "rt_callback_proxy", msg);
                    Log.w("rt_callback_proxy", msg);
                } else {
                    resolver.nativeReleaseCallback(resolver.gameSystem.getJNIPtr(),
                            holder.callbackId);
                }
            }
            return null;
        }
        throw new UnsupportedOperationException("Unsupported callback method: " + methodName);
    }
}
