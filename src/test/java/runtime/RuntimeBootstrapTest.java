/*
 * Checks how SUDOP.createRuntime builds the process-wide runtime and how a game handle is created
 * on it. reset clears the static holders in CoreStateHolder.sharedState and RuntimeManager, so
 * each test builds its own runtime. RuntimeCoreTest and RuntimeManagersTest reuse newRuntime to
 * get a fresh SUDRT and inner to reach the RuntimeImpl beneath its wrappers. Runtime creation
 * completes later on the main looper, so outcomes are collected in a list and waited for with
 * RuntimeManagersTest.await. The game-handle test walks the preconditions in order: no session,
 * then no auth token, then success.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static runtime.RuntimeManagersTest.await;

import android.content.Context;
import android.os.Bundle;

import RalnoZa.CoreStateHolder;

import app.runtime.wrapper.GameHandleWrapper;
import app.runtime.wrapper.GameRuntimeWrapper;

import engine.EngineRecord;

import adapter.RuntimeAdapter;

import global.sud.op.runtime.core.SUDOP;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.SUDRTGameHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runtime.bootstrap.RuntimeManager;

/** Creating the runtime (P4) and a game handle on it (R2), as SUDOP.createRuntime does. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeBootstrapTest {
    private Context context;
    /**
     * Every listener outcome, successes and Throwables alike, is appended here in call order, and
     * the tests read entries by position.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The runtime is process-wide: start each test without one.
        reset();
        // The session and auth token are cleared so that the precondition checks in the
        // game-handle test see an uninitialised SDK, even if an earlier test in the process left
        // them set.
        opcore.RuntimeManager.session = null;
        opcore.RuntimeManager.authToken = null;
    }

    @After
    public void tearDown() {
        // The run reports the game made (user_active) stay in the process-wide report store.
        u.EventSwitch.Reporter store = u.EventSwitch.Reporter.get("sudCrReportEvent.sp");
        // Every key the store holds is removed, so reports made here do not appear in later tests
        // that read the same store.
        store.remove(store.all().keySet());
    }

    private void createRuntime() {
        SUDOP.createRuntime(context, null, new SUDRT.RuntimeCreateListener() {
            public void onSuccess(SUDRT runtime) { results.add(runtime); }
            public void onFailure(Throwable error) { results.add(error); }
        });
    }

    /** A runtime of its own for a test, created as the host creates it. */
    static SUDRT newRuntime(Context context) {
        // reset comes first so a runtime left over from an earlier test is not returned and the
        // new one is built on this test's files.
        reset();
        List<Object> created = new ArrayList<>();
        SUDOP.createRuntime(context, null, new SUDRT.RuntimeCreateListener() {
            public void onSuccess(SUDRT runtime) { created.add(runtime); }
            public void onFailure(Throwable error) { created.add(error); }
        });
        // Waits for the listener; if creation failed, a Throwable is stored and the cast below
        // throws ClassCastException.
        await(() -> !created.isEmpty());
        return (SUDRT) created.get(0);
    }

    /** The RuntimeImpl behind a runtime SUDOP.createRuntime returned. */
    static RuntimeImpl inner(SUDRT runtime) {
        // Unwraps GameRuntimeWrapper, then RuntimeAdapter, to reach the RuntimeImpl; the casts
        // fail if createRuntime hands back any other shape.
        return (RuntimeImpl) ((RuntimeAdapter) ((GameRuntimeWrapper) runtime).delegate).delegate;
    }

    /** Drops the process-wide runtime, so the next one is created on this test's files. */
    public static void reset() {
        // All four references are cleared together; the first test checks that both
        // sharedState.runtime and RuntimeManager.runtimeWrapper point at the created runtime, so
        // both holders have to be emptied.
        CoreStateHolder.sharedState.runtime = null;
        CoreStateHolder.sharedState.loadedCore = null;
        RuntimeManager.runtimeWrapper = null;
        RuntimeManager.sudRuntime = null;
    }

    @Test
    public void createsTheRuntimeOnceAndAnswersACallerQueuedMeanwhile() {
        createRuntime();
        createRuntime();
        // Both calls return before either result arrives; the second caller is queued and answered
        // when the single creation finishes.
        assertTrue("the runtime is created off the main thread", results.isEmpty());
        await(() -> results.size() == 2);
        GameRuntimeWrapper first = (GameRuntimeWrapper) results.get(0);
        GameRuntimeWrapper second = (GameRuntimeWrapper) results.get(1);
        // Both callers get a wrapper around the same runtime, and RuntimeManager keeps the second
        // wrapper.
        assertSame(first.delegate, second.delegate);
        assertSame(CoreStateHolder.sharedState.runtime, first.delegate);
        assertSame(second, RuntimeManager.runtimeWrapper);
        // Once a runtime is held, a third call is answered at once with the stored wrapper, which
        // is why results.get(2) is read without waiting.
        createRuntime();
        assertSame(second, results.get(2));
        assertEquals("3.0.0.16 release", first.getRuntimeVersion() + " " + first.getRuntimeDescription());

        // Only the main thread may create it.
        Thread worker = new Thread(this::createRuntime);
        worker.start();
        join(worker);
        // The worker's call fails on its own thread before it ends, so join is enough before
        // reading results.get(3).
        assertEquals("Please call on UI or Main thread", ((Throwable) results.get(3)).getMessage());
    }

    private static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createsAGameHandleOnlyAfterInitAndAuth() {
        createRuntime();
        await(() -> !results.isEmpty());
        SUDRT runtime = (SUDRT) results.get(0);
        Bundle core = new Bundle();
        core.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        runtime.loadCore(core, new SUDRT.JalreLinListener() {
            public void onSuccess(SUDRTGameCoreHandle coreHandle) { results.add(coreHandle); }
            public void onFailure(Throwable error) { results.add(error); }
        });
        // loadCore answers before it returns, so index 1 is read without waiting.
        SUDRTGameCoreHandle coreHandle = (SUDRTGameCoreHandle) results.get(1);

        Bundle options = new Bundle();
        options.putString("rt_game_user_id", "u1");
        runtime.createGameHandle(context, options, coreHandle, new Created());
        // The first refusal comes from the missing session and the second from the missing auth
        // token; a bare AuthResponse is enough to pass the first check.
        assertEquals("Please successfully initialize the sdk first", ((Throwable) results.get(2)).getMessage());
        opcore.RuntimeManager.session = new auth.AuthResponse();
        runtime.createGameHandle(context, options, coreHandle, new Created());
        assertEquals("Please call SUDOP.auth successfully first", ((Throwable) results.get(3)).getMessage());
        opcore.RuntimeManager.authToken = "token";
        runtime.createGameHandle(context, options, coreHandle, new Created());
        GameHandleWrapper game = (GameHandleWrapper) results.get(4);

        List<String> states = new ArrayList<>();
        game.setGameStateListener(new SUDRTGameHandle.GameStateChangeListener() {
            public void preStateChange(int from, int to) { }
            public void onStateChanged(int from, int to) { states.add(from + ">" + to); }
            public void onFailure(int from, int to, Throwable error) { states.add("failure"); }
        });
        Bundle start = new Bundle();
        start.putString("rt_package_content_path", context.getFilesDir().getAbsolutePath());
        // setGameStartOptions returns true when given a game id and a content path.
        assertTrue(game.setGameStartOptions("g1", start));
        game.create();
        game.start("");
        game.play();
        // create, start and play each advance the state by one; the transitions reach the listener
        // asynchronously, so their count is awaited.
        await(() -> states.size() >= 3);
        assertEquals("[0>1, 1>2, 2>3]", states.toString());
        assertEquals(3, game.getGameState());
        // At least one engine call has been recorded in EngineRecord once the game plays.
        assertTrue(EngineRecord.calls().size() > 0);
    }

    /**
     * Appends the handle or the error to results, so each createGameHandle call adds exactly one
     * entry, in call order.
     */
    private class Created implements SUDRT.GameHandleCreateListener {
        public void onSuccess(SUDRTGameHandle gameHandle) { results.add(gameHandle); }
        public void onFailure(Throwable error) { results.add(error); }
    }
}
