/*
 * Runs one exported synchronous method by name on a target and hands its outcome to a waiting
 * thread. The method comes from the target class's exported sync methods. Its arguments are
 * decoded from a byte array by TlvCodec against the parameter types, counted for logging, and
 * passed to invoke. The result goes into slot 0 of the results array, or any exception into slot 0
 * of errors. The latch counts down in every case, so a caller awaiting it is released on both
 * success and failure.
 */
package global.runtime;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class ReflectiveInvokeRunnable implements Runnable {

    public final Object[] results;

    public final Object target;

    public final String methodName;

    public final byte[] argBytes;

    public final Exception[] errors;

    public final CountDownLatch latch;

    public final JavaObjectResolver dispatcher;

    public ReflectiveInvokeRunnable(JavaObjectResolver dispatcher, Object[] results, Object target, String methodName, byte[] argBytes, Exception[] errors, CountDownLatch latch) {
        this.dispatcher = dispatcher;
        this.results = results;
        this.target = target;
        this.methodName = methodName;
        this.argBytes = argBytes;
        this.errors = errors;
        this.latch = latch;
    }

    @Override
    public final void run() {
        try {
            Map exportedSyncMethods = SyncMethodCache.getSyncMethods(target.getClass());
            Method method = (Method) exportedSyncMethods.get(methodName);
            // A name that is missing or not exported becomes a NoSuchMethodException stored in
            // errors rather than propagating.
            if (method != null) {
                Object[] params = TlvCodec.decodeArgs(argBytes, method.getParameterTypes(), dispatcher);
                ReflectionArgs.checkArgCount(method, params);
                // Exceptions thrown inside the method arrive wrapped in InvocationTargetException
                // from Method.invoke and are stored as they are.
                results[0] = method.invoke(target, params);
            } else {
                throw new NoSuchMethodException("Method " + methodName + " not found or not exported in " + target.getClass().getName());
            }
        } catch (Exception e) {
            errors[0] = e;
        } finally {
            latch.countDown();
        }
    }
}
