/*
 * Reflection helpers that recognise callback interfaces by method shape and rewrap a holder, or a
 * proxy carrying one, into the interface a caller expects. wrapInvocation targets invocation
 * interfaces and works with CallbackReleaser and CallbackProxyHandler. wrapPromise targets
 * promise interfaces and works with ListenerRef and PromiseProxyHandler. invokeObjectMethod gives
 * these proxies identity-based Object behaviour.
 */
package global.runtime;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class ProxyUtil {

    // an interface with invoke(array) and release()
    public static boolean isInvocationInterface(Class<?> c) {
        if (c == null || !c.isInterface()) {
            return false;
        }
        // Matching is by name and parameter count only, over the public methods including
        // inherited ones.
        Method invokeM = findMethod(c, "invoke", 1);
        Method releaseM = findMethod(c, "release", 0);
        if (invokeM == null || releaseM == null) {
            return false;
        }
        Class<?>[] paramTypes = invokeM.getParameterTypes();
        // Only the invoke parameter is checked to be an array. The signature of release is not
        // inspected beyond having no parameters.
        return paramTypes.length == 1 && paramTypes[0].isArray();
    }

    // an interface with one-argument resolve and reject methods
    public static boolean isPromiseInterface(Class<?> c) {
        if (c == null || !c.isInterface()) {
            return false;
        }
        if (findMethod(c, "resolve", 1) == null) {
            return false;
        }
        // Parameter and return types of resolve and reject are not checked, only that each takes
        // one argument.
        return findMethod(c, "reject", 1) != null;
    }

    // wraps a CallbackReleaser, or a proxy carrying one, into the expected invocation interface
    public static Object wrapInvocation(Class<?> expectedType, Object value) {
        // A null value, a value that already fits, or a call with no target type, is returned
        // unchanged.
        if (expectedType == null || value == null || expectedType.isInstance(value)) {
            return value;
        }
        if (!isInvocationInterface(expectedType)) {
            return value;
        }

        // a CallbackReleaser itself or a proxy whose handler carries one
        CallbackReleaser holder = null;
        if (value instanceof CallbackReleaser) {
            holder = (CallbackReleaser) value;
        } else if (Proxy.isProxyClass(value.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(value);
            if (handler instanceof CallbackProxyHandler) {
                holder = ((CallbackProxyHandler) handler).holder;
            }
        }
        if (holder == null || !expectedType.isInterface()) {
            return value;
        }
        // The new proxy shares the same holder, so a proxy of one interface rewrapped as another
        // still drives the same callback.
        CallbackProxyHandler handler = new CallbackProxyHandler(holder);
        return Proxy.newProxyInstance(expectedType.getClassLoader(),
                new Class<?>[] { expectedType }, handler);
    }

    // wraps a ListenerRef, or a proxy carrying one, into the expected promise interface
    public static Object wrapPromise(Class<?> promiseInterfaceClass, Object input) {
        // A null input, a value that already fits, or a call with no target type, is returned
        // unchanged.
        if (promiseInterfaceClass == null || input == null || promiseInterfaceClass.isInstance(input)) {
            return input;
        }

        if (!isPromiseInterface(promiseInterfaceClass)) {
            return input;
        }

        ListenerRef holder = null;
        if (input instanceof ListenerRef) {
            holder = (ListenerRef) input;
        } else if (Proxy.isProxyClass(input.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(input);
            if (handler instanceof PromiseProxyHandler) {
                holder = ((PromiseProxyHandler) handler).promiseHolder;
            }
        }
        if (holder == null || !promiseInterfaceClass.isInterface()) {
            return input;
        }
        // The new handler wraps the same ListenerRef, so the settled flag is shared with the
        // original proxy, and only one resolve or reject across both takes effect.
        PromiseProxyHandler promiseHandler = new PromiseProxyHandler(holder);
        return Proxy.newProxyInstance(promiseInterfaceClass.getClassLoader(),
                new Class<?>[] { promiseInterfaceClass }, promiseHandler);
    }

    public static Method findMethod(Class<?> c, String name, int paramCount) {
        // The first match is returned. getMethods has no fixed order, so among same-named
        // overloads with equal parameter counts, any one may be picked.
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name)) continue;
            if (m.getParameterTypes().length != paramCount) continue;
            return m;
        }
        return null;
    }

    // handles the java.lang.Object methods of a proxy
    public static Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("toString".equals(name)) {
            // The result is the generated proxy class name, with nothing from the holder.
            return proxy.getClass().getName();
        }
        if ("hashCode".equals(name)) {
            // Together with equals below, this gives reference identity, so two proxies over one
            // holder are not equal.
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            Object other = null;
            if (args != null && args.length != 0) {
                other = args[0];
            }
            return proxy == other;
        }
        // Any other Object method yields null.
        return null;
    }
}
