package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import engine.EngineRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The core's own entry points: core handle, log capture (R9), game config (G10), loop timers (G11). */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void coreHandleLoadsTheInstalledLibrary() throws Exception {
        File root = tmp.newFolder("core");
        Bundle args = new Bundle();
        args.putString("rt_core_root_path", root.getPath());
        try {
            new SUDRuntimeGameCoreHandleImpl(args);
            throw new AssertionError("loaded without a library");
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
            assertEquals("can not find abi", e.getMessage());
        }
        File abi = new File(root, "jni/armeabi-v7a");
        assertTrue(abi.mkdirs());
        Files.copy(Paths.get(System.getProperty("sud.engine.library")), new File(abi, "libsud_runtime.so").toPath());
        CoreHandle core = new SUDRuntimeGameCoreHandleImpl(args);
        assertEquals("3.0.0.16", core.getCoreVersion());
        assertEquals(new File(root, "assets").getAbsolutePath(), core.getCoreAssetsPath());
        assertEquals(0, core.getCoreFeatures().length);
    }

    @Test
    public void logCaptureReachesTheListenerSetByReflection() throws Exception {
        List<String> lines = new ArrayList<>();
        CoreRuntime.LogListener listener = (tid, level, tag, msg) -> lines.add(level + " " + tag + " " + msg);
        // as runtime.RuntimeImpl installs it
        Class.forName("global.runtime.SUDRuntimeLogImpl").getMethod("SetLogListener", Handler.class, CoreRuntime.LogListener.class)
                .invoke(null, new Handler(Looper.getMainLooper()), listener);
        assertEquals(true, EngineRecord.calls("NativeEnableLogCapture").get(0).args[0]);
        SUDRuntimeLogJNI.Log(3, "game", "hello");
        SUDRuntimeLogJNI.Log(5, "game", "broken");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("LEVEL_INFO game hello", "LEVEL_ERROR game broken"), lines);
        SUDRuntimeLogImpl.SetLogListener(null, null);
        assertEquals(false, EngineRecord.calls("NativeEnableLogCapture").get(1).args[0]);
    }

    @Test
    public void gameConfigJsonComesFromTheEngine() throws Exception {
        File root = tmp.newFolder("game");
        File config = new File(root, "game.json");
        Files.write(config.toPath(), "{deviceOrientation: 'landscape'}".getBytes("UTF-8"));
        // as RenroNia.GameConfig calls it: by name, static, no setAccessible
        String json = (String) Class.forName("global.runtime.GameConfigImpl")
                .getDeclaredMethod("GetConfigJsonString", String.class, String.class, String.class, String.class)
                .invoke(null, "g-7", root.getPath(), config.getPath(), "{\"locale\":\"en\"}");
        JSONObject object = new JSONObject(json);
        assertEquals("landscape", object.getString("deviceOrientation"));
        assertEquals("g-7", object.getString("gameId"));
        assertEquals("en", object.getString("locale"));
    }

    @Test
    public void loopTimersFireOnTheMainLooper() {
        // the engine builds the loop model and asks it for timers
        LoopModelJNI loop = new LoopModelJNI();
        ReflectionHelpers.callInstanceMethod(loop, "_jniSetNativePtr", ClassParameter.from(long.class, 0x77L));
        ReflectionHelpers.callInstanceMethod(loop, "_jniPostDelay", ClassParameter.from(int.class, 3), ClassParameter.from(long.class, 100L));
        ReflectionHelpers.callInstanceMethod(loop, "_jniPostDelay", ClassParameter.from(int.class, 4), ClassParameter.from(long.class, 500L));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, EngineRecord.calls("jniOnTimeout").size());
        assertEquals(Arrays.asList(0x77L, 3), Arrays.asList(EngineRecord.calls("jniOnTimeout").get(0).args));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(4, EngineRecord.calls("jniOnTimeout").get(1).args[1]);
    }
}
