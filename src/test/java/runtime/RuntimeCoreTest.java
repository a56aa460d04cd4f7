/*
 * Loads the engine core through the SUDRT that RuntimeBootstrapTest.newRuntime creates for each
 * test: first from a shared-library path alone, then from a folder the core manager installs or
 * one written in place. Each folder holds a detail.json array that lists its files with their MD5s
 * and sizes, a classes.jar enciphered by encipher with KEY, and the engine library under
 * jni/armeabi-v7a. Load appends each outcome to results. CoreStateHolder.sharedState.loadedCore is
 * cleared before every reload so the next loadCore loads the given core rather than answering with
 * the one already held. The last test reads the runtime's version and description and the log
 * lines it sends through ShadowLog.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static runtime.RuntimeManagersTest.await;
import static runtime.RuntimeManagersTest.md5;

import android.content.Context;
import android.os.Bundle;

import RalnoZa.CoreStateHolder;

import global.runtime.CoreHandle;
import global.runtime.CoreManager;
import global.runtime.CoreRuntime;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Loading the core (R1) and the runtime's version, description and log lines (R9), through SUDOP's SUDRT. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeCoreTest {
    /**
     * encipher uses characters 0-15 as the AES key and characters 16-31 as the IV, while the whole
     * string is passed as rt_core_secret_key.
     */
    private static final String KEY = "0123456789abcdef" + "fedcba9876543210" + "5a";
    private Context context;
    private SUDRT sudrt;
    /**
     * loadCore answers before it returns in these tests, so entries are read by index without
     * waiting; installCore and the log checks are awaited.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sudrt = RuntimeBootstrapTest.newRuntime(context);
    }

    @Test
    public void loadsTheInAppCoreAndAnInstalledCoreFolder() throws Exception {
        File library = new File(System.getProperty("sud.engine.library"));
        Bundle inApp = new Bundle();
        inApp.putString("rt_core_shared_library_path", library.getAbsolutePath());
        sudrt.loadCore(inApp, new Load());
        CoreHandle core = (CoreHandle) results.get(0);
        assertEquals("3.0.0.16", core.getCoreVersion());
        // A core given only as a shared-library path has no root folder, so getCoreRootPath is
        // null.
        assertNull(core.getCoreRootPath());

        // A core installed by the core manager: detail.json (its hash names the core), the
        // enciphered classes.jar and the engine library for the device's ABI.
        CoreStateHolder.sharedState.loadedCore = null;
        File download = new File(context.getCacheDir(), "core-download");
        File jni = new File(download, "jni/armeabi-v7a/libsud_runtime.so");
        jni.getParentFile().mkdirs();
        Files.copy(library.toPath(), jni.toPath());
        File jar = new File(download, "classes.jar");
        try (FileOutputStream out = new FileOutputStream(jar)) {
            out.write(encipher("classes".getBytes(StandardCharsets.UTF_8)));
        }
        // Array layout: [0] marker, [1] the name of the folder the install creates, [2] files, [3]
        // their MD5s, [4] sizes, [5] description. The folder name here is core, which is where
        // root points below.
        String detail = new JSONArray().put("detail").put("core").put(new JSONArray().put("classes.jar").put("jni/armeabi-v7a/libsud_runtime.so"))
                .put(new JSONArray().put(md5(Files.readAllBytes(jar.toPath()))).put(md5(Files.readAllBytes(jni.toPath()))))
                .put(new JSONArray().put(jar.length()).put(jni.length())).put("installed").toString();
        RuntimeManagersTest.write(new File(download, "detail.json"), detail);
        Bundle install = new Bundle();
        install.putString("rt_core_path", new File(download, "detail.json").getAbsolutePath());
        ((CoreManager) sudrt.getManager("rt_manager_core", null)).installCore(install, new CoreManager.InstallCallback() {
            public void onInstallStart() { }
            public void onInstallProgress(float progress) { }
            public void onInstallSuccess() { results.add("installed"); }
            public void onInstallFailure(Throwable error) { results.add(error); }
        });
        await(() -> results.size() == 2);
        assertEquals("installed", results.get(1));
        File root = new File(RuntimeBootstrapTest.inner(sudrt).coreDir, "core");
        Bundle installed = new Bundle();
        installed.putString("rt_core_root_path", root.getAbsolutePath());
        // rt_core_hash is the MD5 of the detail.json text itself, which loadCore checks against
        // the file in the root folder.
        installed.putString("rt_core_hash", md5(detail.getBytes(StandardCharsets.UTF_8)));
        installed.putString("rt_core_secret_key", KEY);
        results.clear();
        sudrt.loadCore(installed, new Load());
        assertEquals(root.getAbsolutePath(), ((CoreHandle) results.get(0)).getCoreRootPath());

        // A hash that does not match detail.json refuses the core.
        CoreStateHolder.sharedState.loadedCore = null;
        // A four-character value cannot equal a 32-character MD5, so loading stops at the hash
        // check.
        installed.putString("rt_core_hash", "0123");
        results.clear();
        sudrt.loadCore(installed, new Load());
        assertEquals("detail.json: Hash error", ((Throwable) results.get(0)).getMessage());
        assertNull("a failed reload drops the core loaded before", RuntimeBootstrapTest.inner(sudrt).coreHandle);
    }

    @Test
    public void refusesACoreWhoseJarCannotBeDecipheredAndVerifiesExtensionlessFiles() throws Exception {
        File root = new File(context.getFilesDir(), "plain-core");
        File jni = new File(root, "jni/armeabi-v7a/libsud_runtime.so");
        jni.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("sud.engine.library")).toPath(), jni.toPath());
        File jar = new File(root, "classes.jar");
        try (FileOutputStream out = new FileOutputStream(jar)) {
            out.write(encipher("classes".getBytes(StandardCharsets.UTF_8)));
        }
        // LICENSE has no extension, which is the case the second half of this test checks.
        File license = new File(root, "LICENSE");
        RuntimeManagersTest.write(license, "licence text");
        String detail = new JSONArray().put("detail").put("plain-core")
                .put(new JSONArray().put("classes.jar").put("jni/armeabi-v7a/libsud_runtime.so").put("LICENSE"))
                .put(new JSONArray().put(md5(Files.readAllBytes(jar.toPath()))).put(md5(Files.readAllBytes(jni.toPath())))
                        .put(md5(Files.readAllBytes(license.toPath()))))
                .put(new JSONArray().put(jar.length()).put(jni.length()).put(license.length())).put("plain").toString();
        RuntimeManagersTest.write(new File(root, "detail.json"), detail);

        // A key the cipher cannot take (its first 16 characters are 17 bytes) leaves no core to load.
        Bundle core = new Bundle();
        // No rt_core_hash is set on this first attempt, so the refusal comes from the jar and not
        // from a hash check.
        core.putString("rt_core_root_path", root.getAbsolutePath());
        core.putString("rt_core_secret_key", "0123456789abcde\u00e9" + KEY.substring(16));
        CoreStateHolder.sharedState.loadedCore = null;
        sudrt.loadCore(core, new Load());
        assertEquals("invalid core jar file", ((Throwable) results.get(0)).getMessage());

        // A listed file without an extension verifies like any other.
        core.putString("rt_core_hash", md5(detail.getBytes(StandardCharsets.UTF_8)));
        core.putString("rt_core_secret_key", KEY);
        results.clear();
        CoreStateHolder.sharedState.loadedCore = null;
        sudrt.loadCore(core, new Load());
        assertEquals(root.getAbsolutePath(), ((CoreHandle) results.get(0)).getCoreRootPath());
    }

    @Test
    public void reportsVersionDescriptionAndLogLines() throws Exception {
        assertEquals("3.0.0.16", sudrt.getRuntimeVersion());
        assertEquals("release", sudrt.getRuntimeDescription());

        // The runtime's own log lines reach the SDK log once the runtime is created.
        RuntimeImpl runtime = RuntimeBootstrapTest.inner(sudrt);
        // An unparsable detail.json in a folder named broken makes getCoreInfo log a read error
        // from the runtime's file utility, which is the line awaited below.
        RuntimeManagersTest.write(new File(runtime.coreDir, "broken/detail.json"), "not json");
        ((CoreManager) sudrt.getManager("rt_manager_core", null)).getCoreInfo("broken");
        // The line arrives asynchronously, so the tag is polled rather than read at once.
        await(() -> !ShadowLog.getLogsForTag("SUDRT rt_file_util").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SUDRT rt_file_util").get(0).msg.contains("readJsonArrayFromFile error"));

        // A thread without a Looper cannot take log lines.
        CoreRuntime.LogResult[] fromWorker = new CoreRuntime.LogResult[1];
        // A plain Thread has no Looper, so setRuntimeLogListener returns NO_LOOPER there; the
        // array carries the result out of the lambda.
        Thread worker = new Thread(() -> fromWorker[0] = runtime.setRuntimeLogListener((tid, level, tag, msg) -> { }));
        worker.start();
        worker.join();
        assertEquals(CoreRuntime.LogResult.NO_LOOPER, fromWorker[0]);
    }

    /** What the core's publisher does: AES/CBC with the key's first 32 characters, then the byte mask. */
    private static byte[] encipher(byte[] plain) throws Exception {
        // PKCS5 padding rounds the 7-byte input "classes" up to one 16-byte block, so the jar
        // written is 16 bytes long.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(KEY.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
        byte[] out = cipher.doFinal(plain);
        // The reader has to XOR every byte with 0x5a again before AES decryption, because XOR with
        // the same byte restores the ciphertext.
        for (int i = 0; i < out.length; i++) {
            out[i] ^= 0x5a;
        }
        return out;
    }

    private class Load implements SUDRT.JalreLinListener {
        /**
         * Appends the core handle or the error, so each loadCore call adds one entry in call
         * order.
         */
        public void onSuccess(SUDRTGameCoreHandle coreHandle) { results.add(coreHandle); }
        public void onFailure(Throwable error) { results.add(error); }
    }
}
