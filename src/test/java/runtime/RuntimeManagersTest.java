/*
 * Exercises the runtime's managers, taken by name from getManager: core, game package, plugin and
 * user. It also covers expired-file cleanup and the app's game content provider. Each test gets a
 * fresh SUDRT from RuntimeBootstrapTest.newRuntime, plus the RuntimeImpl whose folders and worker
 * executor the assertions inspect. Callbacks append short strings to events, which await polls
 * while idling the main looper. Cancellation is tested by parking the worker with block, queueing
 * a request, cancelling it and then opening the latch, so the request reports a failure instead of
 * running.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import core.GameTable;

import global.runtime.CoreManager;
import global.runtime.GameManager;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.SUDRTGamePackageManager;
import global.sud.op.runtime.core.SUDRTGamePluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runtime's managers (jobs R4-R8), as the SUDRT of SUDOP.createRuntime hands them out. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeManagersTest {
    private Context context;
    private SUDRT sudrt;
    private RuntimeImpl runtime;
    /**
     * Callback log in arrival order; most assertions compare the whole list as a string, so an
     * unexpected extra callback fails them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sudrt = RuntimeBootstrapTest.newRuntime(context);
        runtime = RuntimeBootstrapTest.inner(sudrt);
    }

    @Test
    public void coreManagerInstallsListsDescribesRemovesAndCancels() throws Exception {
        CoreManager cores = (CoreManager) sudrt.getManager("rt_manager_core", null);
        File download = new File(context.getCacheDir(), "core-download");
        // writeCore fills the download folder with the named files and a detail.json, and returns
        // the hash that names the installed folder.
        String hash = writeCore(download, "classes.jar", "jni/armeabi-v7a/libsud_runtime.so");
        Bundle install = new Bundle();
        install.putString("rt_core_path", new File(download, "detail.json").getAbsolutePath());
        cores.installCore(install, new CoreInstall());
        // Waiting for either outcome means an install failure ends the wait at once, and the
        // assertions below then show its message.
        await(() -> events.contains("success") || events.contains("failure"));
        assertEquals("start", events.get(0));
        // Core progress is a float, hence the text 100.0.
        assertTrue(events.toString(), events.contains("progress 100.0") && events.contains("success"));
        assertTrue(new File(runtime.coreDir, hash + "/detail.json").exists());
        // The install moves the files out and deletes the download folder; the later install from
        // the same path depends on that folder being gone.
        assertFalse("the download folder is deleted", download.exists());

        Bundle[][] listed = new Bundle[1][];
        cores.listCore(new CoreManager.ListCallback() {
            public void onListSuccess(Bundle[] list) { listed[0] = list; events.add("listed"); }
            public void onListFailure(Throwable e) { events.add("list failure"); }
        });
        await(() -> events.contains("listed"));
        assertEquals(1, listed[0].length);
        // rt_core_version in a listing holds the core's hash, the second entry of its detail.json.
        assertEquals(hash, listed[0][0].getString("rt_core_version"));
        assertEquals("test core", cores.getCoreInfo(hash).getString("rt_core_version_desc"));

        // A second core of the same files links to the same stored files: removing the first
        // leaves them.
        events.clear();
        // writeCore writes the same file contents again, so the second core's files have the same
        // MD5s as the first core's, under a new hash.
        String other = writeCore(download, "classes.jar", "jni/armeabi-v7a/libsud_runtime.so");
        cores.installCore(install, new CoreInstall());
        await(() -> events.contains("success"));
        cores.removeCore(hash, new CoreRemove());
        await(() -> events.contains("removed"));
        assertNull(cores.getCoreInfo(hash));
        // Reading the second core's classes.jar after the first core is removed shows that the
        // shared stored content survived.
        assertEquals("content of classes.jar",
                new String(Files.readAllBytes(new File(runtime.coreDir, other + "/classes.jar").toPath()), StandardCharsets.UTF_8));

        // Without a detail.json path the install fails; a queued install is cancelled.
        events.clear();
        // An empty Bundle has no rt_core_path, which fails with this message.
        cores.installCore(new Bundle(), new CoreInstall());
        await(() -> events.contains("failure KEY_CORE_PATH is not set!"));
        // A detail.json that is not there (the download folder is gone) fails too.
        events.clear();
        cores.installCore(install, new CoreInstall());
        // Start plus failure make two events; the failure comes from the detail.json that no
        // longer exists.
        await(() -> events.size() == 2);
        assertTrue(events.toString(), events.get(1).startsWith("failure"));
        // block parks the single worker, and the install queued behind it is cancelled before the
        // gate opens.
        CountDownLatch gate = block();
        events.clear();
        cores.installCore(install, new CoreInstall());
        cores.cancelCoreRequest();
        gate.countDown();
        // No await is needed: the cancellation failure is already in events once the gate opens,
        // without waiting for the worker to reach the request.
        assertEquals("[failure installation cancelled]", events.toString());

        // A queued listing is still cancelled after a garbage collection.
        gate = block();
        events.clear();
        cores.listCore(new CoreManager.ListCallback() {
            public void onListSuccess(Bundle[] list) { events.add("listed"); }
            public void onListFailure(Throwable e) { events.add("list failure " + e.getMessage()); }
        });
        // System.gc runs until a weakly held object is cleared, which proves a collection happened
        // while the listing was queued; the cancel must still reach that listing.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) {
            System.gc();
        }
        cores.cancelCoreRequest();
        gate.countDown();
        assertEquals("[list failure listing cancelled]", events.toString());

        // A file that a sibling folder's relative link points at is kept.
        File shared = new File(runtime.coreDir, "shared");
        write(shared, "shared");
        new File(runtime.coreDir, "linked").mkdirs();
        // The link is relative, so linked/x resolves to coreDir/shared, the file that removing a
        // core must leave in place.
        Files.createSymbolicLink(new File(runtime.coreDir, "linked/x").toPath(), Paths.get("../shared"));
        events.clear();
        cores.removeCore(other, new CoreRemove());
        await(() -> events.contains("removed"));
        assertTrue(shared.exists());
    }

    @Test
    public void packageManagerInstallsListsConfiguresRemovesAndCancels() throws Exception {
        SUDRTGamePackageManager packages = (SUDRTGamePackageManager) sudrt.getManager("rt_manager_game_package", null);
        // Installing and removing g1 clear the users' g1 temp folders and leave g10's.
        File temp = new File(runtime.cacheDir, "u1_g1"), otherTemp = new File(runtime.cacheDir, "u1_g10");
        assertTrue(temp.mkdirs() && otherTemp.mkdirs());
        // The package here is a plain text file, and the install stores it as g1.sp under the
        // game's folder.
        packages.installPackage(file("download/g1.zip", "game").getAbsolutePath(), "g1", new PackageInstall());
        await(() -> events.contains("success"));
        assertEquals("[start, success]", events.toString());
        assertFalse(temp.exists());
        assertTrue(otherTemp.exists());
        String path = packages.getPackagePath("g1");
        assertEquals(new File(runtime.packagesDir, "g1/1/g1.sp").getAbsolutePath(), path);

        // A subpackage whose file does not match the given hash is refused.
        events.clear();
        // The hash given is the MD5 of "other" while the file holds "sub", so the check fails and
        // no stage2.sp is written.
        packages.installSubPackage(file("download/sub.zip", "sub").getAbsolutePath(), "g1", "stage2", md5("other".getBytes(StandardCharsets.UTF_8)), new PackageInstall());
        await(() -> events.size() == 2);
        assertEquals("[start, failure subpackage hash error]", events.toString());
        assertFalse(new File(runtime.packagesDir, "g1/1/stage2.sp").exists());

        events.clear();
        // With a null hash the subpackage is stored next to the main package, as the check below
        // shows.
        packages.installSubPackage(file("download/sub.zip", "sub").getAbsolutePath(), "g1", "stage2", null, new PackageInstall());
        await(() -> events.contains("success"));
        assertTrue(new File(runtime.packagesDir, "g1/1/stage2.sp").exists());

        Bundle[][] listed = new Bundle[1][];
        packages.listPackage(new SUDRTGamePackageManager.ListListener() {
            public void onListSuccess(Bundle[] list) { listed[0] = list; events.add("listed"); }
            public void onListFailure(Throwable e) { events.add("list failure"); }
        });
        await(() -> events.contains("listed"));
        assertEquals(1, listed[0].length);
        assertEquals(path, listed[0][0].getString("rt_package_content_path"));

        // Without a loaded core the config is empty; with one the core reads it; a game that is
        // not installed has none.
        assertEquals("", packages.getGameConfig("g1", null).gameId());
        Bundle core = new Bundle();
        core.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        // loadCore answers before it returns, so the core is in place for the next getGameConfig.
        sudrt.loadCore(core, new SUDRT.JalreLinListener() {
            public void onSuccess(SUDRTGameCoreHandle coreHandle) { events.add("core"); }
            public void onFailure(Throwable e) { events.add("core failure " + e); }
        });
        assertEquals("g1", packages.getGameConfig("g1", "{\"workers\":\"w\"}").gameId());
        // g2 was never installed, so its config is null, unlike the empty config of an installed
        // game without a core.
        assertNull(packages.getGameConfig("g2", null));

        events.clear();
        // The temp folder is recreated so the removal can be seen to clear it again.
        assertTrue(temp.mkdirs());
        packages.removePackage("g1", new SUDRTGamePackageManager.RemoveListener() {
            public void onRemoveSuccess() { events.add("removed"); }
            public void onRemoveFailure(Throwable e) { events.add("remove failure " + e.getMessage()); }
        });
        await(() -> events.contains("removed"));
        assertNull(packages.getPackagePath("g1"));
        assertFalse(temp.exists());
        assertTrue(otherTemp.exists());

        // The install queued behind the parked worker is cancelled before the gate opens, so it
        // reports failure and never runs.
        CountDownLatch gate = block();
        events.clear();
        packages.installPackage(file("download/g3.zip", "game").getAbsolutePath(), "g3", new PackageInstall());
        packages.cancelPackageRequest();
        gate.countDown();
        assertEquals("[failure installation cancelled]", events.toString());
    }

    @Test
    public void pluginManagerInstallsTwiceListsUninstallsAndCancels() throws Exception {
        SUDRTGamePluginManager plugins = (SUDRTGamePluginManager) sudrt.getManager("rt_manager_plugin", null);
        Bundle plugin = new Bundle();
        plugin.putString("provider", "wx");
        plugin.putString("version", "1");
        plugin.putString("rt_plugin_package_path", zip("download/wx.zip", "index.js").getAbsolutePath());
        plugins.installPluginPackage(plugin, new PluginInstall());
        await(() -> events.contains("success"));
        // Plugin progress is an int, so 100 prints without a decimal, unlike the core and package
        // callbacks.
        assertEquals("[start, progress 100, success]", events.toString());
        // The install folder is named provider_version, here wx_1, and the zip's single entry is
        // unpacked into it.
        assertEquals(new File(runtime.pluginDir, "wx_1").getAbsolutePath(),
                plugins.getPluginInfo(plugin).getString("rt_plugin_package_path"));
        assertTrue(new File(runtime.pluginDir, "wx_1/index.js").exists());

        // A second install of the same plugin is answered (the first one's entry is gone).
        events.clear();
        plugins.installPluginPackage(plugin, new PluginInstall());
        await(() -> events.contains("success"));

        Bundle[][] listed = new Bundle[1][];
        plugins.listPlugin(new SUDRTGamePluginManager.PluginListListener() {
            public void onListSuccess(Bundle[] list) { listed[0] = list; events.add("listed"); }
            public void onListFailure(Throwable e) { events.add("list failure"); }
        });
        await(() -> events.contains("listed"));
        assertEquals(1, listed[0].length);
        assertEquals("wx", listed[0][0].getString("provider"));
        assertEquals("1", listed[0][0].getString("version"));

        plugins.uninstallPluginPackage(plugin, new SUDRTGamePluginManager.PluginUninstallListener() {
            public void onUninstallSuccess() { events.add("uninstalled"); }
            public void onUninstallFailure(Throwable e) { events.add("uninstall failure"); }
        });
        await(() -> events.contains("uninstalled"));
        assertNull(plugins.getPluginInfo(plugin));

        CountDownLatch gate = block();
        events.clear();
        plugins.installPluginPackage(plugin, new PluginInstall());
        plugins.cancelPluginRequest();
        gate.countDown();
        // The plugin manager words its cancellation as "user cancel" for both install and
        // uninstall.
        assertEquals("[failure user cancel]", events.toString());

        // A queued uninstall that is cancelled says so.
        gate = block();
        events.clear();
        plugins.uninstallPluginPackage(plugin, new SUDRTGamePluginManager.PluginUninstallListener() {
            public void onUninstallSuccess() { events.add("uninstalled"); }
            public void onUninstallFailure(Throwable e) { events.add("uninstall failure " + e.getMessage()); }
        });
        plugins.cancelPluginRequest();
        gate.countDown();
        assertEquals("[uninstall failure user cancel]", events.toString());
    }

    @Test
    public void userManagerKeepsGameRecordsAndRemovesGames() throws Exception {
        GameManager users = (GameManager) sudrt.getManager("rt_manager_user", null);
        // the provider's database outlives a test: games started by earlier tests are listed too
        int listed = users.listGameInfo().length;
        Bundle info = new Bundle();
        info.putInt("rt_user_game_played", 1);
        info.putString("rt_user_game_extra_info", "extra");
        assertTrue(users.setGameInfo("u1", "g1", info));
        Bundle update = new Bundle();
        update.putLong("rt_user_game_last_play_time", 1234L);
        // The second call sets a different key, and the read below still finds the first call's
        // values, so setGameInfo merges into the stored record.
        assertTrue(users.setGameInfo("u1", "g1", update));
        // An empty user id is refused with false instead of being stored.
        assertFalse(users.setGameInfo("", "g2", update));

        Bundle read = users.getGameInfo("u1", "g1");
        assertEquals(1, read.getInt("rt_user_game_played"));
        assertEquals(1234L, read.getLong("rt_user_game_last_play_time"));
        assertEquals("extra", read.getString("rt_user_game_extra_info"));
        // The count is relative because the provider's database keeps rows written by earlier
        // tests.
        assertEquals(listed + 1, users.listGameInfo().length);

        Bundle paths = users.getGameDataPaths("u1", "g1");
        File data = new File(paths.getString("rt_user_game_data_path"));
        assertTrue(data.isDirectory());
        // The data path is a folder and the local storage path a file; both exist once
        // getGameDataPaths has been called.
        assertTrue(new File(paths.getString("rt_user_game_local_storage_path")).isFile());

        GameManager.RemoveCallback removal = new GameManager.RemoveCallback() {
            public void onSuccess() { events.add("removed"); }
            public void onFailure(Throwable e) { events.add("remove failure " + e.getMessage()); }
        };
        users.removeGame("u1", "g1", removal);
        await(() -> !events.isEmpty());
        assertEquals("[removed]", events.toString());
        // Removing the game deletes its data folder and its record.
        assertFalse(data.exists());
        assertNull(users.getGameInfo("u1", "g1"));

        // A queued removal that is cancelled says so.
        events.clear();
        CountDownLatch gate = block();
        users.removeGame("u1", "g1", removal);
        users.cancelRemoveGameRequest();
        gate.countDown();
        assertEquals("[remove failure remove cancelled]", events.toString());

        assertTrue(users.setGameInfo("u2", "g1", info));
        assertTrue(users.removeGameInfo("u2", "g1"));
        // The second removal returns false because the row is already gone.
        assertFalse(users.removeGameInfo("u2", "g1"));
    }

    @Test
    public void appProviderBindsTheItemIdFirstAndCountsInsertedRows() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues row = new ContentValues();
        row.put("user_id", "p1");
        row.put("app_id", "g1");
        // insert returns the new item's URI, which the query below uses together with its own
        // selection.
        Uri item = resolver.insert(GameTable.CONTENT_URI, row);
        // Querying the item URI with a separate selection still finds the one row, so the id from
        // the URI and the argument p1 each reach their own placeholder.
        try (Cursor c = resolver.query(item, new String[]{"app_id"}, "user_id=?", new String[]{"p1"}, null)) {
            assertEquals(1, c.getCount());
        }
        // the second row reuses the first one's id and is not inserted
        ContentValues again = new ContentValues(row);
        again.put("_id", ContentUris.parseId(item));
        assertEquals(1, resolver.bulkInsert(GameTable.CONTENT_URI, new ContentValues[]{new ContentValues(row), again}));
        // delete removes the first row and the one bulkInsert added, 2 in all, which shows the row
        // reusing the id added nothing.
        assertEquals(2, resolver.delete(GameTable.CONTENT_URI, "user_id=?", new String[]{"p1"}));
    }

    @Test
    public void cleanUpRemovesOnlyFilesOlderThanTheDaysAndCanBeCancelled() throws Exception {
        // Ages are set relative to now: old is 3 days old and recent 2 hours old, against a limit
        // of 1 day.
        long now = System.currentTimeMillis();
        File old = new File(runtime.cacheDir, "a/old.tmp");
        File recent = new File(runtime.cacheDir, "a/recent.tmp");
        write(old, "old");
        write(recent, "recent");
        old.setLastModified(now - 3 * 86400000L);
        recent.setLastModified(now - 2 * 3600000L);
        sudrt.cleanUpExpiredTemporaryFiles(1, new Cleanup());
        await(() -> events.contains("success") || events.contains("failure"));
        // Only old is reported removed, because recent is under a day old and stays.
        assertEquals("[start, removed " + old.getAbsolutePath() + ", success]", events.toString());
        assertTrue(recent.exists());

        // The cleanup queued behind the parked worker is cancelled, so it reports only the
        // failure, with no start event.
        CountDownLatch gate = block();
        events.clear();
        sudrt.cleanUpExpiredTemporaryFiles(1, new Cleanup());
        sudrt.cancelCleanUp();
        gate.countDown();
        assertEquals("[failure clean up cancelled]", events.toString());
    }

    /** A detail.json ([1] hash, [2] files, [3] target names, [4] sizes, [5] description) and its files. */
    static String writeCore(File dir, String... files) throws Exception {
        JSONArray names = new JSONArray(), targets = new JSONArray(), sizes = new JSONArray();
        for (String name : files) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            write(f, "content of " + name);
            names.put(name);
            targets.put(md5(("content of " + name).getBytes(StandardCharsets.UTF_8)));
            sizes.put(f.length());
        }
        // System.nanoTime makes the hash differ between calls, so two cores written in one test
        // get different names even though their files are identical.
        String hash = "core" + System.nanoTime();
        String detail = new JSONArray().put("detail").put(hash).put(names).put(targets).put(sizes).put("test core").toString();
        write(new File(dir, "detail.json"), detail);
        return hash;
    }

    /**
     * Lower-case hex of the MD5 digest, two characters per byte, 32 in all; b & 0xff gives a value
     * from 0 to 255 for each byte.
     */
    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void write(File f, String text) throws Exception {
        // Parent folders are created first, so callers can write into nested paths such as
        // a/old.tmp.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private File file(String name, String text) throws Exception {
        File f = new File(context.getCacheDir(), name);
        write(f, text);
        return f;
    }

    /**
     * The zip holds one entry with the two bytes js; the plugin install unpacks it into the plugin
     * folder.
     */
    private File zip(String name, String entry) throws Exception {
        File f = new File(context.getCacheDir(), name);
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("js".getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** Holds the runtime's one worker thread until the latch opens, so later requests stay queued. */
    private CountDownLatch block() {
        CountDownLatch gate = new CountDownLatch(1);
        // A Callable is used so that gate.await's InterruptedException needs no catch; the task
        // returns null once released.
        runtime.executor.submit(() -> {
            gate.await();
            return null;
        });
        return gate;
    }

    /**
     * Polls every 5 ms for up to 10 s of wall time, idling the main looper each round so posted
     * callbacks run, and fails with "timed out" after that.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Each listener below turns its callbacks into event strings, and failures carry the exception
     * message that the assertions match exactly.
     */
    private class CoreInstall implements CoreManager.InstallCallback {
        public void onInstallStart() { events.add("start"); }
        public void onInstallProgress(float p) { events.add("progress " + p); }
        public void onInstallSuccess() { events.add("success"); }
        public void onInstallFailure(Throwable e) { events.add("failure " + e.getMessage()); }
    }

    private class CoreRemove implements CoreManager.RemoveCallback {
        public void onRemoveSuccess() { events.add("removed"); }
        public void onRemoveFailure(Throwable e) { events.add("remove failure " + e.getMessage()); }
    }

    private class PackageInstall implements SUDRTGamePackageManager.PackageInstallListener {
        public void onInstallStart() { events.add("start"); }
        public void onInstallProgress(float p) { events.add("progress " + p); }
        public void onInstallSuccess() { events.add("success"); }
        public void onInstallFailure(Throwable e) { events.add("failure " + e.getMessage()); }
    }

    private class PluginInstall implements SUDRTGamePluginManager.PluginInstallListener {
        public void onInstallStart(Bundle b) { events.add("start"); }
        public void onInstallProgress(Bundle b, int p) { events.add("progress " + p); }
        public void onInstallSuccess(Bundle b) { events.add("success"); }
        public void onInstallFailure(Bundle b, Throwable e) { events.add("failure " + e.getMessage()); }
    }

    private class Cleanup implements SUDRT.CleanUpExpiredTemporaryFilesListener {
        public void onCleanUpStart() { events.add("start"); }
        public void onRemove(String path, Throwable e) { events.add((e == null ? "removed " : "not removed ") + path); }
        public void onSuccess() { events.add("success"); }
        public void onFailure(Throwable e) { events.add("failure " + e.getMessage()); }
    }
}
