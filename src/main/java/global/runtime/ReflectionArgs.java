/*
 * Checks, for logging only, that the number of decoded arguments matches what a reflected method
 * expects.
 */
package global.runtime;

import android.util.Log;

import java.lang.reflect.Method;

public abstract class ReflectionArgs {

    // A promise parameter is not passed by the caller, so it is not counted.
    public static void checkArgCount(Method method, Object[] args) {
        // Only the first promise-interface parameter is subtracted, since the loop breaks there.
        // Example: for a method taking (String, int, promise) the expected count is 2, so two args
        // pass and three log expect=2 actual=3.
        Class<?>[] parameterTypes;
        boolean isPromiseParam;
        int expectedCount = method.getParameterTypes().length;
        parameterTypes = method.getParameterTypes();
        int paramCount = parameterTypes.length;
        for (int i = 0; i < paramCount; i++) {
            Class<?> parameterType = parameterTypes[i];
            if (ProxyUtil.isPromiseInterface(parameterType)) {
                isPromiseParam = true;
            } else {
                isPromiseParam = false;
            }
            if (isPromiseParam) {
                expectedCount--;
                break;
            }
        }
        // A null args array counts as zero. A mismatch is only logged at level 5 to both sinks;
        // ReflectiveInvokeRunnable still invokes the method afterwards.
        int actualCount = args == null ? 0 : args.length;
        if (expectedCount != actualCount) {
            String msg = "arg mismatch for " + method.getName() + ": expect=" + expectedCount + " actual=" + actualCount;
            SUDRuntimeLogJNI.Log(5, "rt_extended_dispatcher", msg);
            Log.e("rt_extended_dispatcher", msg);
        }
    }
}
