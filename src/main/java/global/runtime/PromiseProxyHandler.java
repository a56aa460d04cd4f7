/*
 * Backs dynamic proxies of a promise interface. The first resolve or reject call marks the shared
 * ListenerRef as settled and forwards the value or reason to native, using the holder's code as
 * invokeId and the JavaObjectResolver taken from its ref. Object methods go to ProxyUtil, and any
 * other method name throws.
 */
package global.runtime;

import android.util.Log;


import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class PromiseProxyHandler implements InvocationHandler {
    /**
     * ProxyUtil.wrapPromise can build new handlers around the same holder, so every proxy over
     * one holder shares a single settled flag.
     */
    public final ListenerRef promiseHolder;

    public PromiseProxyHandler(ListenerRef holder) {
        this.promiseHolder = holder;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // equals, hashCode and toString are answered without touching the settled flag.
        if (method.getDeclaringClass() == Object.class) {
            return ProxyUtil.invokeObjectMethod(proxy, method, args);
        }

        String name = method.getName();
        if ("resolve".equals(name)) {
            // args[0]: resolved value
            Object result = (args == null || args.length == 0) ? null : args[0];
            ListenerRef holder = promiseHolder;
            // The first of resolve or reject wins, and later calls return null silently. The flag
            // is set before the owner check, so the promise also counts as settled when the
            // dispatcher has been released.
            if (holder.settled) {
                return null;
            }
            holder.settled = true;

            JavaObjectResolver owner = (JavaObjectResolver) holder.ref.get();
            if (owner == null) {
                String message = "skip resolve promise, extendedInjection released: invokeId=" + holder.code;
                SUDRuntimeLogJNI.Log(4, "rt_promise_proxy", message);
                Log.w("rt_promise_proxy", message);
                return null;
            }

            // The value is TLV-encoded. A call with no arguments encodes null.
            byte[] buffer = TlvCodec.encodeArgs(result);
            int id = holder.code;
            owner.nativeResolvePromise(owner.gameSystem.getJNIPtr(), id, buffer);
            return null;

        } else if ("reject".equals(name)) {
            // args[0]: rejection reason
            String reason = null;
            if (args != null && args.length != 0) {
                Object value = args[0];
                if (value != null) {
                    // A non-null reason is turned into text with String.valueOf. A missing or null
                    // reason reaches native as null.
                    reason = String.valueOf(value);
                }
            }
            ListenerRef holder = promiseHolder;
            if (holder.settled) {
                return null;
            }
            holder.settled = true;
            JavaObjectResolver owner = (JavaObjectResolver) holder.ref.get();
            if (owner == null) {
                String message = "skip reject promise, extendedInjection released: invokeId=" + holder.code;
                SUDRuntimeLogJNI.Log(4, "rt_promise_proxy", message);
                Log.w("rt_promise_proxy", message);
                return null;
            }
            int id = holder.code;
            owner.nativeRejectPromise(owner.gameSystem.getJNIPtr(), id, reason);
            return null;

        } else {
            throw new UnsupportedOperationException("Unsupported promise method: " + name);
        }
    }
}
