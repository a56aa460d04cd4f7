/*
 * Serves synchronous and asynchronous native calls into Java objects by running them on the main
 * thread. The sync path posts a ReflectiveInvokeRunnable and blocks the caller for up to 2000 ms
 * on a latch. It then encodes the result with TlvCodec: null, numbers, booleans, strings, arrays
 * and lists are sent as values. Any other object is held natively and sent as a JavaObjectHandle
 * carrying a schema string built from its class. The async path only posts a DispatchAsyncTask and
 * returns.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class JavaObjectResolver extends ExtendedInjectionJNI {
    public final GameSystemJNI gameSystem;
    /**
     * Main-looper handler shared by both paths, so all reflective calls run on the UI thread in
     * post order.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public JavaObjectResolver(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        gameSystem.addGameStateChangeListener(new LifecycleStateListener(this));
    }

    @Override
    public byte[] _dispatchExtendedClientSync(Object object, String method, byte[] argumentData) {
        try {
            // One-element arrays let the runnable hand back its result or exception to this
            // thread, and the latch makes them visible here.
            Object[] resultRef = new Object[1];
            Exception[] exceptionRef = new Exception[1];
            CountDownLatch latch = new CountDownLatch(1);
            this.handler.post(new ReflectiveInvokeRunnable(this, resultRef, object, method, argumentData, exceptionRef, latch));
            // Calling this on the main thread waits the full 2000 ms, because the posted runnable
            // cannot run until this call returns.
            if (latch.await(2000L, TimeUnit.MILLISECONDS)) {
                if (exceptionRef[0] != null) {
                    throw exceptionRef[0];
                }
                Object result = resultRef[0];
                if (result == null) {
                    // A null result is encoded as a one-element array holding null.
                    return TlvCodec.encodeArgs(new Object[]{null});
                }
                if (result instanceof JavaObjectHandle) {
                    return TlvCodec.encodeArgs(result);
                }
                if (result instanceof Object[]) {
                    return TlvCodec.encodeArgs(result);
                }
                if (result instanceof List) {
                    // Lists are turned into arrays so they encode the same way arrays do.
                    return TlvCodec.encodeArgs((Object) ((List) result).toArray());
                }
                // CharSequences other than String are converted so they encode as text.
                if ((result instanceof CharSequence) && !(result instanceof String)) {
                    result = result.toString();
                }
                if ((result instanceof Number) || (result instanceof Boolean) || (result instanceof String)) {
                    return TlvCodec.encodeArgs(result);
                }
                String schema = MethodSchemaBuilder.buildSchema(result.getClass());
                // A zero handle means the native side did not hold the object, and the caller then
                // receives null.
                long handle = nativeHoldJavaObject(this.gameSystem.getJNIPtr(), result);
                if (handle == 0) {
                    return TlvCodec.encodeArgs(new Object[]{null});
                }
                JavaObjectHandle javaObjectHandle = new JavaObjectHandle(handle, schema);
                return TlvCodec.encodeArgs(javaObjectHandle);
            }
            String msg = "dispatch sync timeout";
            SUDRuntimeLogJNI.Log(5, "rt_extended_injection", msg);
            Log.e("rt_extended_injection", msg);
            throw new RuntimeException(msg);
        } catch (Throwable t) {
            // Checked exceptions from the runnable reach the native caller unwrapped.
            throw rethrow(t);
        }
    }

    @Override
    public void _dispatchExtendedClientAsync(Object target, String methodName, int promiseId, byte[] argumentData) {
        this.handler.post(new DispatchAsyncTask(this, target, methodName, promiseId, argumentData));
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
