package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static runtime.RuntimeManagersTest.await;
import static runtime.RuntimeManagersTest.md5;

import android.content.Context;
import android.os.Bundle;

import global.runtime.CoreHandle;
import global.runtime.CoreRuntime;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loading the core (R1) and the runtime's version, description and log listener (R9). */
@RunWith(RobolectricTestRunner.class)
public class RuntimeCoreTest {
    private Context context;
    private RuntimeImpl runtime;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        runtime = new RuntimeImpl(context, new Bundle());
    }

    @Test
    public void loadsTheInAppCoreAndAnInstalledCoreFolder() throws Exception {
        File library = new File(System.getProperty("sud.engine.library"));
        Bundle inApp = new Bundle();
        inApp.putString("rt_core_shared_library_path", library.getAbsolutePath());
        runtime.loadCore(inApp, new Load());
        CoreHandle core = (CoreHandle) results.get(0);
        assertEquals("3.0.0.16", core.getCoreVersion());
        assertNull(core.getCoreRootPath());

        // An installed core: detail.json (its hash names the core), classes.jar and the engine library.
        File root = new File(context.getFilesDir(), "installed-core");
        File jni = new File(root, "jni/armeabi-v7a/libsud_runtime.so");
        jni.getParentFile().mkdirs();
        Files.copy(library.toPath(), jni.toPath());
        RuntimeManagersTest.write(new File(root, "classes.jar"), "jar");
        String detail = new JSONArray().put("detail").put("core").put(new JSONArray().put("classes.jar").put("jni/armeabi-v7a/libsud_runtime.so"))
                .put(new JSONArray().put(md5("jar".getBytes())).put(md5(Files.readAllBytes(jni.toPath()))))
                .put(new JSONArray().put(3).put(jni.length())).put("installed").toString();
        RuntimeManagersTest.write(new File(root, "detail.json"), detail);
        Bundle installed = new Bundle();
        installed.putString("rt_core_root_path", root.getAbsolutePath());
        installed.putString("rt_core_hash", md5(detail.getBytes()));
        results.clear();
        runtime.loadCore(installed, new Load());
        assertEquals(root.getAbsolutePath(), ((CoreHandle) results.get(0)).getCoreRootPath());

        // A hash that does not match detail.json refuses the core.
        installed.putString("rt_core_hash", "0123");
        results.clear();
        runtime.loadCore(installed, new Load());
        assertEquals("detail.json: Hash error", ((Throwable) results.get(0)).getMessage());
    }

    @Test
    public void reportsVersionDescriptionAndLogLines() throws Exception {
        assertEquals("3.0.0.16", runtime.getRuntimeVersion());
        assertEquals("release", runtime.getRuntimeDesc());

        List<String> lines = new ArrayList<>();
        CoreRuntime.LogListener listener = (tid, level, tag, msg) -> lines.add(level + " " + tag + " " + msg);
        assertEquals(CoreRuntime.LogResult.OK, runtime.setRuntimeLogListener(listener));
        new RuntimeImpl(context, new Bundle());
        await(() -> !lines.isEmpty());
        assertEquals("LEVEL_INFO rt_game_runtime SUD Runtime version 3.0.0.16", lines.get(0));

        // A thread without a Looper cannot receive log lines.
        CoreRuntime.LogResult[] fromWorker = new CoreRuntime.LogResult[1];
        Thread worker = new Thread(() -> fromWorker[0] = runtime.setRuntimeLogListener((tid, level, tag, msg) -> { }));
        worker.start();
        worker.join();
        assertEquals(CoreRuntime.LogResult.NO_LOOPER, fromWorker[0]);
    }

    private class Load implements CoreRuntime.JalreLinCallback {
        public void onSuccess(CoreHandle coreHandle) { results.add(coreHandle); }
        public void onFailure(Throwable error) { results.add(error); }
    }
}
