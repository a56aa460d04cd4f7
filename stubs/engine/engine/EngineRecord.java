/*
 * Stand-in for the native engine (libsud_runtime), for tests and the example under Robolectric.
 *
 * The pattern: one tiny Robolectric shadow per JNI class, in this package, named Shadow<Class>,
 * annotated @Implements(className = "global.runtime.<Class>", isInAndroidSdk = false) and listed
 * in src/test/resources/robolectric.properties under shadows= (instrumentedPackages= there makes
 * every class of global.runtime and global.sud.runtime instrumented, so a native method without
 * a shadow just returns its type's default). Each @Implementation of a native method records
 * its call here with EngineRecord.record("nativeName", args...) and returns what the engine
 * would: EngineRecord.pointer() from construct natives, true from natives that report success.
 * Engine-to-Java callbacks (the _xxx methods) are made by the shadow on its @RealObject with
 * org.robolectric.util.ReflectionHelpers, or by the test itself, as the native side would.
 *
 * Tests read what the game received with EngineRecord.calls() / calls(name): the calls made
 * during the current test (Robolectric gives every test a fresh Application, which each call is
 * recorded with). Robolectric runs no @Resetter of shadows registered this way, so other static
 * state in a shadow lives on from test to test.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;

public final class EngineRecord {

    /** One native call: its method name and arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;
        final Object test;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
            this.test = RuntimeEnvironment.getApplication();
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> CALLS = new ArrayList<>();
    private static final AtomicLong NEXT_POINTER = new AtomicLong(0x1000);

    private EngineRecord() {
    }

    public static synchronized List<Call> calls() {
        List<Call> result = new ArrayList<>();
        Object test = RuntimeEnvironment.getApplication();
        for (Call call : CALLS) {
            if (call.test == test) {
                result.add(call);
            }
        }
        return result;
    }

    public static List<Call> calls(String name) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls()) {
            if (call.name.equals(name)) {
                result.add(call);
            }
        }
        return result;
    }

    public static synchronized void record(String name, Object... args) {
        CALLS.add(new Call(name, args));
    }

    /** A fresh non-zero native object pointer. */
    public static long pointer() {
        return NEXT_POINTER.getAndAdd(0x10);
    }
}
