/*
 * Covers core entry points used outside a running game: loading the core library from an install
 * root, routing engine log lines to a listener, reading a game's config from an installed package,
 * the zip entry stream's decrypt buffer, and loop-model timers. Several tests copy or load the
 * engine library named by the sud.engine.library system property. Each test asserts on values
 * returned by the core objects or on the native calls EngineRecord logs. Temporary folders come
 * from the JUnit TemporaryFolder rule.
 */
package global.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import engine.EngineRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import RenroNia.PackageServiceImpl;

import h1.LimitedInputStream;
import h1.ZipEntryInputStream;

import net.lingala.zip4j.crypto.Decrypter;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.enums.CompressionMethod;

import global.sud.op.runtime.core.SUDRTGameConfig;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import runtime.RuntimeManagersTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The core's own entry points: core handle, log capture (R9), game config (G10), loop timers (G11); the zip entry stream. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void coreHandleLoadsTheInstalledLibrary() throws Exception {
        File root = tmp.newFolder("core");
        Bundle args = new Bundle();
        args.putString("rt_core_root_path", root.getPath());
        // With an empty root there is no jni/<abi> folder, so construction must fail with
        // FileNotFoundException and exactly this message.
        try {
            new SUDRuntimeGameCoreHandleImpl(args);
            throw new AssertionError("loaded without a library");
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
            assertEquals("can not find abi", e.getMessage());
        }
        File abi = new File(root, "jni/armeabi-v7a");
        assertTrue(abi.mkdirs());
        // Placing the library under jni/armeabi-v7a in the same root is enough for the next
        // construction to succeed.
        Files.copy(Paths.get(System.getProperty("sud.engine.library")), new File(abi, "libsud_runtime.so").toPath());
        CoreHandle core = new SUDRuntimeGameCoreHandleImpl(args);
        assertEquals("3.0.0.16", core.getCoreVersion());
        // The assets path is the root's assets folder, made absolute.
        assertEquals(new File(root, "assets").getAbsolutePath(), core.getCoreAssetsPath());
        assertEquals(0, core.getCoreFeatures().length);
    }

    @Test
    public void logCaptureReachesTheListenerSetByReflection() throws Exception {
        List<String> lines = new ArrayList<>();
        // Each line is flattened to a level name, tag and message, so order and level mapping can
        // be compared as plain strings.
        CoreRuntime.LogListener listener = (tid, level, tag, msg) -> lines.add(level + " " + tag + " " + msg);
        // as runtime.RuntimeImpl installs it
        Class.forName("global.runtime.SUDRuntimeLogImpl").getMethod("SetLogListener", Handler.class, CoreRuntime.LogListener.class)
                .invoke(null, new Handler(Looper.getMainLooper()), listener);
        // Installing a listener turns native log capture on.
        assertEquals(true, EngineRecord.calls("NativeEnableLogCapture").get(0).args[0]);
        SUDRuntimeLogJNI.Log(3, "game", "hello");
        SUDRuntimeLogJNI.Log(5, "game", "broken");
        // Levels 3 and 5 map to LEVEL_INFO and LEVEL_ERROR; the lines reach the list only after
        // the main looper runs what the handler posted.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("LEVEL_INFO game hello", "LEVEL_ERROR game broken"), lines);
        // Clearing with nulls turns capture off, which is the second logged NativeEnableLogCapture
        // call.
        SUDRuntimeLogImpl.SetLogListener(null, null);
        assertEquals(false, EngineRecord.calls("NativeEnableLogCapture").get(1).args[0]);
    }

    @Test
    public void gameConfigOfAnInstalledPackageComesFromTheEngine() throws Exception {
        // a game package whose manifest.json the engine reads from inside the installed .sp archive
        File download = tmp.newFile("g-7.zip");
        // Builds a one-entry zip whose manifest.json sets deviceOrientation; try-with-resources
        // closes the stream so the archive is complete before install.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(download))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{deviceOrientation: 'landscape'}".getBytes("UTF-8"));
        }
        Bundle args = new Bundle();
        args.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        // The package service gets a core handle built from the library path, a single-thread
        // executor for installs, and separate package and cache folders.
        PackageServiceImpl packages = new PackageServiceImpl(new SUDRuntimeGameCoreHandleImpl(args),
                Executors.newSingleThreadExecutor(), tmp.newFolder("packages"), tmp.newFolder("cache"));
        List<String> events = new ArrayList<>();
        packages.installPackage(download.getPath(), "g-7", new SUDRTGamePackageManager.PackageInstallListener() {
            public void onInstallStart() { }
            public void onInstallProgress(float p) { }
            public void onInstallSuccess() { events.add("installed"); }
            public void onInstallFailure(Throwable e) { events.add("failure " + e); }
        });
        // Install runs on the executor, so the test waits until the listener has recorded an
        // outcome.
        RuntimeManagersTest.await(() -> !events.isEmpty());
        // Exactly one event, the success, shows that no failure was reported.
        assertEquals("[installed]", events.toString());
        // the game's key in hex, as GamePackageTask passes it, is not config
        SUDRTGameConfig config = packages.getGameConfig("g-7", "6b6579");
        // Orientation comes from the manifest inside the package; the id is the name it was
        // installed under.
        assertEquals("landscape", config.deviceOrientation());
        assertEquals("g-7", config.gameId());
    }

    @Test
    public void zipEntryStreamKeepsTheRawBytesJustRead() throws Exception {
        LocalFileHeader header = new LocalFileHeader();
        header.setCompressionMethod(CompressionMethod.DEFLATE);
        // The limited stream allows all 3 bytes, and the anonymous subclass supplies a decrypter
        // that reports len bytes without changing them.
        LimitedInputStream in = new LimitedInputStream(new PushbackInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3})), 3);
        ZipEntryInputStream entry = new ZipEntryInputStream(in, header, 4) {
            public Decrypter createDecrypter(LocalFileHeader fileHeader) { return (buff, start, len) -> len; }
        };
        byte[] b = new byte[5];
        // Reading into offset 2 of the caller's array returns 3 bytes, and decryptBuffer must hold
        // those raw bytes from its own start.
        assertEquals(3, entry.read(b, 2, 3));
        assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOf(entry.decryptBuffer, 3));
    }

    @Test
    public void loopTimersFireOnTheMainLooper() {
        // the engine builds the loop model and asks it for timers
        LoopModelJNI loop = new LoopModelJNI();
        // The native pointer is set first; each timeout call carries it back together with the
        // timer id.
        ReflectionHelpers.callInstanceMethod(loop, "_jniSetNativePtr", ClassParameter.from(long.class, 0x77L));
        ReflectionHelpers.callInstanceMethod(loop, "_jniPostDelay", ClassParameter.from(int.class, 3), ClassParameter.from(long.class, 100L));
        ReflectionHelpers.callInstanceMethod(loop, "_jniPostDelay", ClassParameter.from(int.class, 4), ClassParameter.from(long.class, 500L));
        // After 200 ms only the 100 ms timer with id 3 has fired; another 400 ms passes the 500 ms
        // mark and fires id 4.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, EngineRecord.calls("jniOnTimeout").size());
        assertEquals(Arrays.asList(0x77L, 3), Arrays.asList(EngineRecord.calls("jniOnTimeout").get(0).args));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(4, EngineRecord.calls("jniOnTimeout").get(1).args[1]);
    }
}
