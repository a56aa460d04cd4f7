/*
 * Drives a game handle made by DeviceFixture.newGame in two ways: through its public methods, and
 * through the underscore entry points that the engine calls back into. Each test then checks the
 * calls EngineRecord captured, by name and by argument position. setUp builds a fresh handle for
 * every test. envValue pulls one entry out of the key/value array that an engine call received.
 * fromEngineThread runs a synchronous dispatch on a worker thread while it keeps pumping the main
 * looper. Several tests inject frames, exits or debug changes by calling private callbacks through
 * ReflectionHelpers, so those method names and parameter types must match the runtime classes
 * exactly.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adapter.GameHandleAdapter;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.runtime.wrapper.GameHandleWrapper;

import engine.EngineRecord;

import hostapp.Calculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The game handle as the runtime creates it, driven through the engine stand-in (jobs G1-G9). */
@RunWith(RobolectricTestRunner.class)
public class GameHandleTest {
    /**
     * Supplies real directories for the start-option paths, because setGameStartOptions rejects a
     * path that does not exist; the rule deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameSystemBase handle;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a handle in state 0, since nothing here calls create before the
        // test body does.
        handle = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
    }

    /**
     * The argument at index is a flat String array of alternating keys and values, read from the
     * last call recorded under that name. For example, with ["_rt_game_env_app_id", "game-1", ...]
     * and key "_rt_game_env_app_id", indexOf gives 0 and the element at 1, "game-1", is returned.
     */
    private static String envValue(String call, int index, String key) {
        List<EngineRecord.Call> calls = EngineRecord.calls(call);
        List<String> env = Arrays.asList((String[]) calls.get(calls.size() - 1).args[index]);
        return env.get(env.indexOf(key) + 1);
    }

    /** Runs an engine call on another thread while the main looper serves it, as the engine does. */
    private static byte[] fromEngineThread(Callable<byte[]> call) throws Exception {
        // The submitted call may need work done on the main looper before it can return. Idling
        // that looper in a loop lets the work run while the worker thread waits, instead of
        // leaving both threads stuck.
        Future<byte[]> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            ShadowLooper.idleMainLooper();
        }
        // If the call threw, get rethrows it wrapped in an ExecutionException, so the failure
        // reaches the test.
        return result.get();
    }

    @Test
    public void startOptionsAreCheckedAndReachTheEngine() throws Exception {
        Bundle options = new Bundle();
        options.putString("rt_user_game_local_storage_path", tmp.newFolder("storage").getPath());
        options.putString("rt_user_game_temp_path", new File(tmp.getRoot(), "missing").getPath());
        options.putString("rt_user_game_data_path", tmp.newFolder("data").getPath());
        options.putString("rt_user_game_cache_path", tmp.newFolder("cache").getPath());
        // Three of the paths are real folders, but the temp path names a folder that was never
        // created, so the options are refused as a whole.
        assertFalse(handle.setGameStartOptions("game-1", options));

        String temp = tmp.newFolder("temp").getPath();
        options.putString("rt_user_game_temp_path", temp);
        options.putString("rt_game_start_opt_custom_config", "{\"a\":1}");
        // The same Bundle now has an existing temp folder plus a custom config string, and with
        // those it is accepted.
        assertTrue(handle.setGameStartOptions("game-1", options));
        // create must come after accepted options: the app id, temp dir and custom config only
        // reach the engine as env entries in argument 1 of nativeCreate.
        handle.create();
        assertEquals("game-1", envValue("nativeCreate", 1, "_rt_game_env_app_id"));
        assertEquals(temp, envValue("nativeCreate", 1, "_rt_game_env_app_temp_dir"));
        assertEquals("{\"a\":1}", envValue("nativeCreate", 1, "_rt_game_env_custom_config"));
    }

    /**
     * Traces the state numbers across a full lifecycle and checks that the listener sees a
     * pre-change call before each change, with no failures. create goes 0>1, start 1>2, play 2>3,
     * pause 3>2, play 2>3, stop 3>1 and destroy 1>0. The stop goes straight from 3 to 1, with no
     * step through 2.
     */
    @Test
    public void lifecycleReachesEveryStateListener() throws Exception {
        List<String> seen = new ArrayList<>();
        handle.setGameStateListener(new GameStateSource.StateListener() {
            public void preStateChange(int from, int to) {
                seen.add("pre " + from + ">" + to);
            }

            public void onStateChanged(int from, int to) {
                seen.add(from + ">" + to);
            }

            public void onFailure(int from, int to, Throwable error) {
                seen.add("fail " + from + ">" + to);
            }
        });
        handle.create();
        handle.start("/games/g/main");
        handle.play();
        handle.pause();
        handle.play();
        handle.stop("user");
        handle.destroy();
        assertEquals(Arrays.asList("pre 0>1", "0>1", "pre 1>2", "1>2", "pre 2>3", "2>3", "pre 3>2", "3>2",
                "pre 2>3", "2>3", "pre 3>1", "3>1", "pre 1>0", "1>0"), seen);
        assertEquals(0, handle.getGameState());
        // start passes its path to nativeStart as argument 1, and stop passes its reason to
        // nativeStop the same way.
        assertEquals("/games/g/main", EngineRecord.calls("nativeStart").get(0).args[1]);
        assertEquals("user", EngineRecord.calls("nativeStop").get(0).args[1]);
        // the modules follow the game state: created on 0->1, destroyed on ->0
        assertEquals(1, EngineRecord.calls("CustomCommandJNI.nativeCreate").size());
        assertEquals(1, EngineRecord.calls("GameViewJNI.nativeDestroy").size());
        // the gates: pause only while playing
        handle.pause();
        // After destroy the state is 0, so this second pause never reaches the engine; the only
        // nativePause on record is the one made while playing.
        assertEquals(1, EngineRecord.calls("nativePause").size());
    }

    @Test
    public void gameViewForwardsSurfaceAndTouchesWhilePlaying() throws Exception {
        // The game view is a SUDRuntimeRelativeLayout whose first child is the GameSurfaceView the
        // engine draws into.
        ViewGroup layout = (ViewGroup) handle.getGameView();
        assertTrue(layout instanceof SUDRuntimeRelativeLayout);
        GameSurfaceView view = (GameSurfaceView) layout.getChildAt(0);
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 1, 300, 200);
        assertEquals(1, EngineRecord.calls("nativeSurfaceCreated").size());
        // surfaceChanged(holder, 1, 300, 200) arrives as arguments 2 to 4 of nativeSurfaceChange,
        // in the order format, width, height.
        assertEquals(Arrays.asList(1, 300, 200),
                Arrays.asList(EngineRecord.calls("nativeSurfaceChange").get(0).args).subList(2, 5));

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0);
        view.onTouchEvent(down);
        // The handle is still in state 0 here, so the touch is dropped without reaching the
        // engine.
        assertTrue(EngineRecord.calls("NativePostTouchEvent").isEmpty());
        handle.create();
        handle.start("main");
        handle.play();
        view.onTouchEvent(down);
        // Once the handle is playing, the same down event is forwarded. Argument 1 is the action
        // (0 for ACTION_DOWN) and argument 4 is a float array whose first entry is the x
        // coordinate, 10.
        EngineRecord.Call touch = EngineRecord.calls("NativePostTouchEvent").get(0);
        assertEquals(0, touch.args[1]);
        assertEquals(10f, ((float[]) touch.args[4])[0], 0f);

        // views made from a context alone, as a layout inflates them, take layouts and touches
        GameSurfaceView inflated = new GameSurfaceView(RuntimeEnvironment.getApplication(), null);
        GameTextureView inflatedTexture = new GameTextureView(RuntimeEnvironment.getApplication(), null);
        for (View plain : new View[]{inflated, inflatedTexture}) {
            plain.layout(0, 0, 300, 200);
            ((ViewTreeObserver.OnGlobalLayoutListener) plain).onGlobalLayout();
            plain.onTouchEvent(down);
        }

        // a texture view resized after its first layout passes the new size on
        GameTextureView texture = new GameTextureView(RuntimeEnvironment.getApplication(), handle, handle.gameView.viewJni);
        ReflectionHelpers.setField(texture, "mSurface", new SurfaceTexture(0));
        texture.layout(0, 0, 300, 200);
        texture.layout(0, 0, 200, 300);
        List<EngineRecord.Call> changes = EngineRecord.calls("nativeSurfaceChange");
        assertEquals(Arrays.asList(0, 200, 300), Arrays.asList(changes.get(changes.size() - 1).args).subList(2, 5));
    }

    /**
     * Covers three cases: the bridge with no listener, with an async listener, and with a sync
     * listener.
     */
    @Test
    public void customCommandsAsyncAndSync() {
        CustomCommandBridge bridge = handle.customCommandBridge;
        bridge._callCustomCommand(1, new Bundle());
        EngineRecord.Call unsupported = EngineRecord.calls("NativeOnCallCustomCommandComplete").get(0);
        // With no listener set, the command completes straight away with argument 2 false and the
        // reason "unsupported" in argument 4.
        assertEquals(false, unsupported.args[2]);
        assertEquals("unsupported", unsupported.args[4]);

        handle.setCustomCommandListener(new GameStateSource.CustomCommandListener() {
            public void onCallCustomCommand(GameStateSource.ResultCallback callback, Bundle args) {
                callback.pushResult(args.getString("name"));
                callback.pushResult(new int[] {1, 2});
                callback.pushResultNull();
                callback.success();
            }

            public void onCallCustomCommandSync(GameStateSource.ResultCallback callback, Bundle args) {
                callback.pushResult(args.getLong("n") * 2);
                callback.success();
            }
        });
        Bundle call = new Bundle();
        call.putString("name", "share");
        bridge._callCustomCommand(7, call);
        // The completion keeps the caller's id 7 in argument 1. Each pushed value is stored under
        // its index ("0", "1", "2") with its type under "type" plus that index: a String is
        // "string", an int[] is "Int32Array", and pushResultNull is "null". argc holds the count,
        // 3.
        EngineRecord.Call done = EngineRecord.calls("NativeOnCallCustomCommandComplete").get(1);
        assertEquals(7, done.args[1]);
        assertEquals(true, done.args[2]);
        Bundle result = (Bundle) done.args[3];
        assertEquals(3, result.getInt("argc"));
        assertEquals("share", result.getString("0"));
        assertEquals("string", result.getString("type0"));
        assertEquals(2, result.getIntArray("1")[1]);
        assertEquals("Int32Array", result.getString("type1"));
        assertEquals("null", result.getString("type2"));

        Bundle payload = new Bundle();
        payload.putLong("n", 21);
        Bundle syncResult = new Bundle();
        // The sync path writes into the Bundle the caller passed in, rather than making an engine
        // call. 21 doubled is 42, a long, so it is stored as type "long".
        bridge._callCustomCommandSync(payload, syncResult);
        assertEquals(1, syncResult.getInt("argc"));
        assertEquals(42L, syncResult.getLong("0"));
        assertEquals("long", syncResult.getString("type0"));
    }

    @Test
    public void runScriptCompletesThroughTheEngine() {
        List<String> out = new ArrayList<>();
        GameStateSource.ScriptCallback callback = new GameStateSource.ScriptCallback() {
            public void onSuccess(String result, Bundle bundle) {
                out.add("ok " + result);
            }

            public void onFailure(Throwable error) {
                out.add("error " + error.getMessage());
            }
        };
        handle.runScript("1+1", callback);
        // Argument 1 is the script, and argument 2 is the token the engine hands back to
        // _onRunScriptComplete to find the callback.
        EngineRecord.Call run = EngineRecord.calls("NativeOnRunScript").get(0);
        assertEquals("1+1", run.args[1]);
        // The same token is used twice here, and both completions reach the callback. Success
        // calls onSuccess with the result "2"; failure calls onFailure with an error whose message
        // is the last argument, "bad".
        handle.customCommandBridge._onRunScriptComplete(run.args[2], true, "2", new Bundle(), null);
        handle.customCommandBridge._onRunScriptComplete(run.args[2], false, null, null, "bad");
        assertEquals(Arrays.asList("ok 2", "error bad"), out);
    }

    @Test
    public void extendedClientSyncAsyncPromiseAndCallback() throws Exception {
        Calculator calculator = new Calculator();
        assertTrue(handle.registerExtendedClient("calc", calculator));
        // A second registration under the same name is refused.
        assertFalse(handle.registerExtendedClient("calc", calculator));
        // Argument 2 is a JSON schema of the client's methods. The divide entry is marked as
        // taking a promise argument, and the async "div" calls below settle such a promise.
        String schema = (String) EngineRecord.calls("nativeRegisterExtendedClient").get(0).args[2];
        assertTrue(schema.contains("\"jsName\":\"divide\""));
        assertTrue(schema.contains("\"hasPromiseArg\":true"));

        JavaObjectResolver resolver = handle.extendedDispatcher;
        // Arguments and results both travel as TlvCodec bytes: 2 and 3 go in, and 5 decodes out as
        // the first value.
        byte[] sum = fromEngineThread(() -> resolver._dispatchExtendedClientSync(calculator, "add", TlvCodec.encodeArgs(2, 3)));
        assertEquals(5, ((Number) TlvCodec.decodeArgs(sum, null, resolver)[0]).intValue());
        // a list result, empty or not, comes back as one array value
        for (int n : new int[] {2, 0}) {
            // For n = 2 and for n = 0, the list result decodes to exactly one value, an array of
            // length n, so an empty list still yields one value rather than none.
            byte[] range = fromEngineThread(() -> resolver._dispatchExtendedClientSync(calculator, "range", TlvCodec.encodeArgs(n)));
            Object[] values = TlvCodec.decodeArgs(range, null, resolver);
            assertEquals(1, values.length);
            assertEquals(n, ((Object[]) values[0]).length);
        }

        resolver._dispatchExtendedClientAsync(calculator, "div", 11, TlvCodec.encodeArgs(9, 3));
        resolver._dispatchExtendedClientAsync(calculator, "div", 12, TlvCodec.encodeArgs(1, 0));
        // Async results are posted to the main looper, so idling it delivers both outcomes. Call
        // 11, 9 divided by 3, resolves its promise with 3. Call 12, 1 divided by 0, rejects with
        // the message "division by zero".
        ShadowLooper.idleMainLooper();
        EngineRecord.Call resolved = EngineRecord.calls("nativeResolvePromise").get(0);
        assertEquals(11, resolved.args[1]);
        assertEquals(3, ((Number) TlvCodec.decodeArgs((byte[]) resolved.args[2], null, resolver)[0]).intValue());
        EngineRecord.Call rejected = EngineRecord.calls("nativeRejectPromise").get(0);
        assertEquals(12, rejected.args[1]);
        assertEquals("division by zero", rejected.args[2]);

        // a callback argument (TLV: int 4, callback id 33) arrives as a proxy that calls the engine
        byte[] callbackArgs = new byte[] {1, 0, 0, 0, 4, 5, 0, 0, 0, 33};
        // When the client invokes the callback with 4, it becomes nativeInvokeCallback for id 33
        // with 4 encoded as TLV. The callback is then released under the same id.
        fromEngineThread(() -> resolver._dispatchExtendedClientSync(calculator, "each", callbackArgs));
        EngineRecord.Call invoked = EngineRecord.calls("nativeInvokeCallback").get(0);
        assertEquals(33, invoked.args[1]);
        assertEquals(4, ((Number) TlvCodec.decodeArgs((byte[]) invoked.args[2], null, resolver)[0]).intValue());
        assertEquals(33, EngineRecord.calls("nativeReleaseCallback").get(0).args[1]);
    }

    @Test
    public void drawFrameListenerGetsEachFinishedFrame() {
        List<Long> frames = new ArrayList<>();
        // Setting a listener registers the render callback with true, and clearing it with null
        // registers it with false.
        handle.setGameDrawFrameListener(frames::add);
        assertEquals(true, EngineRecord.calls("nativeRegisterRenderCallback").get(0).args[1]);
        // _onFinishDrawing is the engine's per-frame entry point, and each frame time it receives
        // goes to the listener unchanged.
        ReflectionHelpers.callInstanceMethod(handle.gameView.viewJni, "_onFinishDrawing", ClassParameter.from(long.class, 16L));
        assertEquals(Arrays.asList(16L), frames);
        handle.setGameDrawFrameListener(null);
        assertEquals(false, EngineRecord.calls("nativeRegisterRenderCallback").get(1).args[1]);

        // a one-shot callback that registers the next one: each gets one frame
        GameHandleWrapper wrapper = new GameHandleWrapper(RuntimeEnvironment.getApplication(), new GameHandleAdapter(handle), null, "key");
        // pendingFrameCallback is cleared once it has served one frame. The first callback takes
        // frame 32 and installs frames::add, which takes 48. Nothing is pending when 64 arrives,
        // so it is dropped. The handle's own listener was cleared above and adds nothing.
        wrapper.pendingFrameCallback = first -> {
            frames.add(first);
            wrapper.pendingFrameCallback = frames::add;
        };
        for (long frame : new long[]{32L, 48L, 64L}) {
            ReflectionHelpers.callInstanceMethod(handle.gameView.viewJni, "_onFinishDrawing", ClassParameter.from(long.class, frame));
        }
        assertEquals(Arrays.asList(16L, 32L, 48L), frames);
    }

    @Test
    public void exitFatalErrorAndMediaPlayerListeners() {
        GameSystemJNI jni = handle.gameSystemJni;
        handle.create();
        // no exit listener: the game is destroyed
        ReflectionHelpers.callInstanceMethod(jni, "_onJniGameQueryExit", ClassParameter.from(String.class, "back"));
        assertEquals(0, handle.getGameState());

        List<String> seen = new ArrayList<>();
        handle.setGameQueryExitListener((appId, detail) -> seen.add("exit " + appId + " " + detail));
        handle.setGameFatalErrorListener(message -> seen.add("fatal " + message));
        handle.setMediaPlayerCreatedListener(id -> seen.add("player " + id));
        // Setting a media-player listener turns the engine's notification on by passing true.
        assertEquals(true, EngineRecord.calls("nativeSetMediaPlayerCreatedListener").get(0).args[1]);
        // appId is set directly on the JNI object because the exit listener receives it as its
        // first argument.
        jni.appId = "g";
        ReflectionHelpers.callInstanceMethod(jni, "_onJniGameQueryExit", ClassParameter.from(String.class, "back"));
        ReflectionHelpers.callInstanceMethod(jni, "_onFatalError", ClassParameter.from(String.class, "oom"));
        ReflectionHelpers.callInstanceMethod(jni, "_onMediaPlayerCreated", ClassParameter.from(long.class, 9L));
        // Once an exit listener is set, the exit query is only passed to the host: the count of
        // nativeDestroy stays at 1, from the earlier query that had no listener.
        assertEquals(Arrays.asList("exit g back", "fatal oom", "player 9"), seen);
        assertEquals(1, EngineRecord.calls("nativeDestroy").size());
    }

    @Test
    public void debuggableStateFollowsTheOverlay() {
        // Both debug flags read false before the engine has changed anything.
        Bundle state = handle.getDebuggableState();
        assertFalse(state.getBoolean("rt_game_debug_option_enable_fps"));
        assertFalse(state.getBoolean("rt_game_debug_option_enable_v_console"));
        // the engine turns the FPS badge on
        handle.debugOverlay._enableDebuggable(false, 0L, 1, 0);
        // _enableDebuggable applies its change through the main looper, so the state only reflects
        // it after idling.
        ShadowLooper.idleMainLooper();
        assertTrue(handle.getDebuggableState().getBoolean("rt_game_debug_option_enable_fps"));
        assertFalse(handle.getDebuggableState().getBoolean("rt_game_debug_option_enable_v_console"));
    }
}
