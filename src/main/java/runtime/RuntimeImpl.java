/*
 * Sets up a game runtime. The constructor takes storage directories from the extras bundle, or
 * uses defaults under the app's files and cache dirs, and creates them. loadCore verifies a core,
 * loads it into its own class loader and builds its core handle; createGameHandle later uses that
 * handle to build game handles. Managers are created on first use by getManager and share one
 * single-thread executor, so their work and cache cleanup run one task at a time. Core class
 * loaders are cached per root path in a static map, and the log listener lives in RtLog
 * statics and is forwarded to a loaded core by reflection.
 */
package runtime;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import global.runtime.CoreHandle;
import global.runtime.CoreRuntime;
import global.runtime.GameStateSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import global.runtime.CoreRuntime.CleanupCallback;
import global.runtime.CoreRuntime.JalreLinCallback;
import global.runtime.CoreRuntime.GameHandleCallback;
import global.runtime.CoreRuntime.LogListener;
import global.runtime.CoreRuntime.LogResult;

import RenroNia.GameStateWrapper;
import RenroNia.PackageManifest;
import RenroNia.PackageServiceImpl;
import RenroNia.PluginClassLoader;
import RenroNia.PluginManager;
import core.CoreManagerImpl;
import core.ScanTask;
import global.runtime.CoreManager;
import impl.GameInfoManager;

import support.CipherKeys;
import util.FileUtils;
import util.HashUtils;
import util.RtLog;

/**
 * Manager fields, coreHandle and the cleanup fields are plain fields, read and written without any
 * locking.
 */
public final class RuntimeImpl implements CoreRuntime {
    private static final String TAG = "rt_game_runtime";

    public final File packagesDir;

    /**
     * Set back to null whenever loadCore fails, so a failed reload also drops a handle that was
     * loaded before.
     */
    public CoreHandle coreHandle = null;// 在加载 Core 后赋值

    /**
     * The one worker thread shared by every manager and by the cleanup task, so a long task delays
     * everything queued behind it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Core Manager 相关
    public final File coreDir;
    /**
     * Each manager stays null until getManager first asks for it.
     */
    public CoreManager coreManager;
    public PackageServiceImpl gamePackageManager;
    public final File cacheDir;
    public final File userDir;
    public GameInfoManager userManager;
    public final File pluginDir;
    public PluginManager pluginManager;
    /**
     * Static, so a core root that is already loaded returns the same loader even to a new
     * RuntimeImpl. Raw map from root path to loader; the shown code only ever adds entries.
     */
    public final static ConcurrentHashMap loadedLoaders = new ConcurrentHashMap();

    /**
     * Defaults used when the extras don't override them; both are copied into every game handle's
     * bundle.
     */
    public String gameEnterPath = "main.js";
    public String subPackageEnterPath = "main.js";


    /**
     * extraData must not be null, because getString is called on it directly. Every directory goes
     * through FileUtils.mkdirs before it is used.
     */
    public RuntimeImpl(Context context, Bundle extraData) {
        String packagesPath = extraData.getString("rt_runtime_storage_path_app");
        if (packagesPath != null)
            packagesDir = new File(packagesPath);
        else
            packagesDir = new File(context.getFilesDir(), "app");

        FileUtils.mkdirs(packagesDir);

        String userDirPath = extraData.getString("rt_runtime_storage_path_user");
        if (null != userDirPath)
            userDir = new File(userDirPath);
        else
            userDir = new File(context.getFilesDir(), "user");

        FileUtils.mkdirs(userDir);

        String cacheDirPath = extraData.getString("rt_runtime_storage_path_cache");
        if (null != cacheDirPath)
            cacheDir = new File(cacheDirPath);
        else
            cacheDir = context.getCacheDir();

        FileUtils.mkdirs(cacheDir);

        String coreDirPath = extraData.getString("rt_runtime_storage_path_core");
        if (coreDirPath != null)
            coreDir = new File(coreDirPath);
        else
            coreDir = new File(context.getFilesDir(), "core");

        FileUtils.mkdirs(coreDir);

        String pluginDirPath = extraData.getString("rt_runtime_storage_path_plugin");
        if (pluginDirPath != null)
            pluginDir = new File(pluginDirPath);
        else
            pluginDir = new File(context.getFilesDir(), "plugin");

        FileUtils.mkdirs(pluginDir);


        String enterPath = extraData.getString("rt_runtime_game_package_js_enter_path");
        if (enterPath != null)
            gameEnterPath = enterPath;

        String subPack = extraData.getString("rt_runtime_game_sub_package_js_enter_path");
        if (subPack != null)
            subPackageEnterPath = subPack;

        String versionInfo = String.format(Locale.US, "SUD Runtime version %s", "3.0.0.16");
        RtLog.log(3, TAG, versionInfo);
        Log.i(TAG, versionInfo);
    }

    /**
     * Does nothing below API 34, where Android refuses to load dynamic code from writable files.
     * On 34 and up, a failed setReadOnly or a SecurityException becomes an IOException, and
     * callers let it propagate.
     */
    public static void makeReadOnly(File file) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {return;}
        try {
            if (!file.setReadOnly()) throw new IOException("Failed to set file to read-only.");
        } catch (SecurityException e) {
            throw new IOException("SecurityException: " + e.getMessage());
        }
    }

    /**
     * State of the one pending cleanup. cleanUpExpiredTemporaryFiles sets all three together and
     * cancelCleanUp clears them together.
     */
    public Future cleanupFuture;
    public ScanTask cleanupTask;
    public CleanupCallback cleanupCallback;
    @Override
    public void cancelCleanUp() {
        // Returns early when nothing is pending or the cleanup already finished, so a finished
        // cleanup's callback never gets a cancellation failure.
        if (cleanupFuture == null || cleanupFuture.isCancelled() || cleanupFuture.isDone()) return;
        if (cleanupTask != null) {
            cleanupTask.cancelled = true;
        }
        // onFailure is reported only when cancel succeeds, meaning the task had not completed. It
        // runs on the caller's thread.
        if (cleanupFuture.cancel(true)) {
            if (cleanupCallback != null) {
                cleanupCallback.onFailure(new Throwable("clean up cancelled"));
            }
        }
        cleanupFuture = null;
        cleanupCallback = null;
        cleanupTask = null;
    }

    @Override
    public void cleanUpExpiredTemporaryFiles(int expiredDay, CleanupCallback callback) {
        // Any earlier cleanup is cancelled first and its callback gets the cancellation failure,
        // so at most one cleanup is pending.
        cancelCleanUp();

        try {
            // listFiles returns null when cacheDir is missing, not a directory or unreadable. That
            // is reported at once as an IOException, and nothing is queued.
            if (cacheDir.listFiles() == null) {
                if (callback != null)
                    callback.onFailure(new IOException("IO error"));
                return;
            }
        } catch (SecurityException e) {
            if (callback != null)
                callback.onFailure(e);
            return;
        }
        // Stored so cancelCleanUp can report a cancellation; expiredDay goes to ScanTask
        // without any check.
        cleanupCallback = callback;
        cleanupTask = new ScanTask(cacheDir, expiredDay, callback);
        cleanupFuture = executor.submit(cleanupTask);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void createGameHandle(final Context context, final Bundle extraData,
                                 final CoreHandle coreHandle,
                                 final GameHandleCallback callback) {
        // The handle's class loader is the core loader built by loadCore. A null loader means the
        // class came from the bootstrap loader, and that is treated as no core loaded.
        final ClassLoader coreLoader = coreHandle.getClass().getClassLoader();
        if (coreLoader == null) {
            callback.onFailure(new RuntimeException("There is no SUD Runtime Core loaded!"));
            return;
        }

        try {
            // Fetched through getManager, so the managers are created on demand and are the same
            // instances the runtime keeps in its fields.
            PackageServiceImpl gpm = (PackageServiceImpl) getManager(
                    "rt_manager_game_package", null
            );

            GameInfoManager userManager = (GameInfoManager) getManager(
                    "rt_manager_user", null
            );

            // The game handle class is loaded by name from the core loader and built through its
            // (Context, Bundle) constructor; setAccessible permits a non-public constructor.
            Class gameHandleClass = coreLoader.loadClass("global.runtime.SUDRuntimeGameHandleImpl");
            Constructor constructor = gameHandleClass.getDeclaredConstructor(Context.class, Bundle.class);
            constructor.setAccessible(true);

            // A copy, so the caller's bundle is left unchanged while core paths, the plugin dir
            // and both entry paths are added.
            Bundle newBundle = new Bundle(extraData);
            newBundle.putString("rt_core_root_path", coreHandle.getCoreRootPath());
            newBundle.putString("rt_core_assets_path", coreHandle.getCoreAssetsPath());
            newBundle.putString("rt_runtime_storage_path_plugin", pluginDir.getAbsolutePath());
            newBundle.putString("rt_runtime_game_package_js_enter_path", gameEnterPath);
            newBundle.putString("rt_runtime_game_sub_package_js_enter_path", subPackageEnterPath);

            // The HTTP cache limit defaults to 200 and the cache path to cacheDir when the caller
            // set neither; the view type defaults to 1.
            newBundle.putInt("rt_game_http_cache_limit_storage", extraData.getInt("rt_game_http_cache_limit_storage", 200));
            newBundle.putString("rt_game_http_cache_path", extraData.getString("rt_game_http_cache_path", cacheDir.getAbsolutePath()));

            newBundle.putInt("rt_game_view_type", extraData.getInt("rt_game_view_type", 1));

            // The instance must implement GameStateSource, otherwise the cast throws
            // ClassCastException, which is caught below.
            GameStateSource gameHandle = (GameStateSource) constructor.newInstance(context, newBundle);

            callback.onSuccess(new GameStateWrapper(gameHandle, newBundle, gpm, userManager));

        } catch (Throwable e) {
            RtLog.log(4, TAG, "createGameHandle failed");
            Log.w(TAG, "createGameHandle failed");
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    @Override
    public Object getManager(String name, Bundle extraData) {
        // Returns the same instance on every call for a given name and creates it on first use.
        // extraData is ignored and unknown names give null. The package manager takes coreHandle
        // when it is created, which may still be null; loadCore updates it later.
        switch (name) {
            case "rt_manager_game_package":
                if (gamePackageManager == null) {
                    gamePackageManager = new PackageServiceImpl(coreHandle, executor, packagesDir, cacheDir);
                }
                return gamePackageManager;
            case "rt_manager_core":
                if (coreManager == null) {
                    coreManager = new CoreManagerImpl(executor, coreDir);
                }
                return coreManager;
            case "rt_manager_user":
                if (userManager == null) {
                    userManager = new GameInfoManager(executor, cacheDir, userDir);
                }
                return userManager;
            case "rt_manager_plugin":
                if (pluginManager == null) {
                    pluginManager = new PluginManager(executor, pluginDir);
                }
                return pluginManager;
        }
        return null;
    }

    @Override
    public void loadCore(Bundle extraData, final JalreLinCallback callback) {
        // A null extras becomes an empty bundle. With no root path, createCoreClassLoader then
        // returns the parent loader.
        Bundle data;
        if (extraData == null) {
            data = new Bundle();
        } else {
            data = new Bundle(extraData);
        }

        // This local shadows the coreDir field: it is the core root taken from the bundle, not the
        // runtime's storage directory.
        final String coreDir = data.getString("rt_core_root_path");

        final String coreHash = data.getString("rt_core_hash");

        // Verification runs only when both a root path and a hash are given. detail.json under the
        // root is checked against the hash, and a failure stops loading.
        if (!TextUtils.isEmpty(coreDir) && coreHash != null) {
            PackageManifest verifier =  new PackageManifest(coreDir + File.separator + "detail.json");

            // 调用 verify 触发检验，检验失败向上抛出
            try {
                verifier.verifyPackage(coreHash, coreDir + File.separator + "detail.json");
            } catch (Exception ex) {
                coreHandle = null;
                callback.onFailure(ex);
                return;
            }
        }

        try {
            String key = data.getString("rt_core_secret_key");

            // The parent is the callback's loader, so classes not found in the core jar resolve
            // through the loader that defined the callback.
            ClassLoader parent = callback.getClass().getClassLoader();
            ClassLoader coreLoader = createCoreClassLoader(parent, coreDir, key);

            // A shared library path, if given, must exist and is made read-only. A missing file
            // throws, and the outer catch reports it.
            String cl = data.getString("rt_core_shared_library_path");
            if (null != cl) {
                File path = new File(cl);
                if (!path.exists()) throw new FileNotFoundException("invalid path: KEY_CORE_SHARED_LIBRARY_PATH");
                makeReadOnly(path);
            }

            try {
                Class coreHandleClass = coreLoader.loadClass("global.runtime.SUDRuntimeGameCoreHandleImpl");
                Constructor constructor = coreHandleClass.getDeclaredConstructor(Bundle.class);
                constructor.setAccessible(true);
                coreHandle = (CoreHandle) constructor.newInstance(data);
            } catch (Throwable e) {
                coreHandle = null;
                Throwable rc = e;
                while (rc.getCause() != null) {
                    rc = rc.getCause();
                }
                String msg = "loadCore root cause: " + rc.getClass().getName() + ": " + rc.getMessage();
                RtLog.log(5, TAG, msg);
                Log.e(TAG, msg);
                callback.onFailure(e);
            }
        } catch (Throwable e) {
            // Covers failures in class loader creation and in the shared library check.
            coreHandle = null;
            RtLog.log(4, TAG, "loadCore failed\n" + Log.getStackTraceString(e));
            Log.w(TAG, "loadCore failed", e);
            callback.onFailure(e);
        }

        // Also reached after either catch, but coreHandle is null then, so onSuccess runs only
        // when loading worked. A listener registered earlier is installed in the core through its
        // static SetLogListener.
        if (null != coreHandle) {
            if (null != RtLog.logListener) {
                try {
                    coreHandle.getClass().getClassLoader().loadClass(
                            "global.runtime.SUDRuntimeLogImpl"
                    ).getMethod("SetLogListener", Handler.class, LogListener.class).invoke(
                            null, RtLog.logHandler, RtLog.logListener
                    );
                } catch (Exception e) {
                    e.getCause();
                }
            }
            callback.onSuccess(coreHandle);
            // Only an existing package manager needs this; one created later picks up the handle
            // from the field in getManager.
            if (gamePackageManager != null) {
                gamePackageManager.coreHandle = coreHandle;
            }
        }
    }

    @Override
    public String getRuntimeVersion() {
        return String.format(Locale.US, "3.0.0.16");
    }

    @Override
    public String getRuntimeDesc() {
        return "release";
    }

    @Override
    public LogResult setRuntimeLogListener(LogListener listener) {
        // The handle is read before taking the lock. The lock on RtLog.class keeps the
        // listener and handler consistent with each other. Passing the listener that is already
        // set changes nothing and returns OK.
        CoreHandle handle = this.coreHandle;
        synchronized (RtLog.class) {
            if (RtLog.logListener != listener) {
                if (listener == null) {
                    // Clearing the listener drops its handler too.
                    RtLog.logHandler = null;
                } else {
                    // A non-null listener needs a Looper on the calling thread to build its
                    // Handler. Without one, NO_LOOPER is returned and nothing is changed.
                    Looper looper = Looper.myLooper();
                    if (looper == null) {
                        return LogResult.NO_LOOPER;
                    }
                    RtLog.logHandler = new Handler(looper);
                }
                RtLog.logListener = listener;
                // Forwards to a core that is already loaded; if that reflective call fails, the
                // listener still stays set locally.
                if (null != handle) {
                    try {
                        handle.getClass().getClassLoader().loadClass(
                                "global.runtime.SUDRuntimeLogImpl"
                        ).getMethod("SetLogListener", Handler.class, LogListener.class).invoke(
                                null, RtLog.logHandler, listener
                        );
                    } catch (Exception e) {
                        e.getCause();
                    }
                }
            }
        }
        return LogResult.OK;
    }

    /**
     * @param parent parentLoader
     * @param coreRoot classes.jar 及 jni 的根路径
     * @param key classes.jar 的密钥
     * @return 对应的 ClassLoader 对象
     */
    public ClassLoader createCoreClassLoader(ClassLoader parent, String coreRoot, String key) {
        try {
            // An empty root returns the parent loader, so no core is loaded. A cached loader for
            // the same root is returned whatever key is passed.
            if (TextUtils.isEmpty(coreRoot)) return parent;

            ClassLoader coreLoader = (ClassLoader) loadedLoaders.get(coreRoot);
            if (coreLoader != null) return coreLoader;

            File classesJar = new File(coreRoot, "classes.jar");
            if (!classesJar.exists()) {
                throw new IOException("invalid core root path: " + coreRoot);
            }

            // The staging file is deleted first, because createNewFile below fails when the file
            // already exists.
            File classesDex = new File(cacheDir, "classes.dex");
            if (classesDex.exists() && !classesDex.delete()) {
                throw new IOException("no write permission in path: " + cacheDir.getAbsolutePath());
            }

            // A do/while(false) block that break can leave early; the code after it checks only
            // whether classesDex exists.
            do {
                // 当前没有密钥
                if (TextUtils.isEmpty(key)) {
                    // With no key, the jar is copied unchanged as the dex input; a failed copy
                    // leaves no partial dex behind.
                    if (!FileUtils.copyFile(classesJar.getAbsolutePath(),
                            classesDex.getAbsolutePath())) {
                        classesDex.delete();
                    }
                    break;
                }

                String srcPath = classesJar.getAbsolutePath();
                String dstPath = classesDex.getAbsolutePath();

                if (TextUtils.isEmpty(key)) {
                    String hashKey = HashUtils.hash(key);
                    if (!TextUtils.isEmpty(hashKey)) {
                        CipherKeys.key = hashKey.substring(0, 16);
                        CipherKeys.iv = hashKey.substring(16, 16 + 16);
                    }
                } else {
                    // Characters 0-15 become CipherKeys.key, 16-31 the iv, and the rest is parsed
                    // as a hex mask; a 34-character key ending in "1f" gives mask 31. A key
                    // shorter than 32 characters throws, and the outer catch rethrows it.
                    CipherKeys.key = key.substring(0, 16);
                    CipherKeys.iv = key.substring(16, 16 + 16);
                    String mask = key.substring(16 + 16, key.length());
                    // Reset to 0 first, so a parse failure leaves 0, which the check below
                    // rejects, instead of a value left over from an earlier call.
                    CipherKeys.mask = 0;
                    try {
                        CipherKeys.mask = Integer.parseInt(mask, 16);
                    } catch (Exception e) {
                        String msg = e.getClass().getName();
                        RtLog.log(5, "a", msg);
                        Log.e("a", msg);
                    }
                }
                // 只要有一个为空就不处理
                if (TextUtils.isEmpty(CipherKeys.key)
                        || TextUtils.isEmpty(CipherKeys.iv)
                        || CipherKeys.mask <= 0) {
                    break;
                }

                FileInputStream fin = null;
                FileOutputStream fos = null;
                try {
                    File srcFile = new File(srcPath);
                    File dstFile = new File(dstPath);
                    if (!srcFile.exists() || !srcFile.isFile())
                        break;
                    if (!dstFile.getParentFile().exists() && !dstFile.getParentFile().mkdirs())
                        break;
                    // Returns false if the file already exists, which the earlier delete is meant
                    // to prevent.
                    if (!dstFile.createNewFile()) break;

                    fin = new FileInputStream(srcFile);
                    fos = new FileOutputStream(dstFile);
                    // Each chunk is XORed byte by byte with the low 8 bits of mask, then passed
                    // through the cipher into classesDex. For example, byte 0x41 with mask 0x1f
                    // becomes 0x5e before it reaches the cipher.
                    Cipher encipher = CipherKeys.createCipher();
                    CipherOutputStream cos = new CipherOutputStream(fos, encipher);
                    byte[] buffer = new byte[1024];
                    byte[] read = new byte[1024];
                    int len;
                    // read returns -1 only at end of stream.
                    while ((len = fin.read(read)) >= 0) {
                        for (int i = 0; i < len; i++) {
                            buffer[i] = (byte) (read[i] ^ CipherKeys.mask);
                        }
                        cos.write(buffer, 0, len);
                    }
                    // Closing the CipherOutputStream finishes the last cipher block and also
                    // closes fos; the finally block closes the raw streams in every case.
                    cos.close();
                } catch (IOException e) {
                    String msg = e.toString();
                    RtLog.log(5, "a", msg);
                    Log.e("a", msg);
                    // The partial dex is removed, so the check below reports an invalid core jar.
                    classesDex.delete();
                } finally {
                    if (null != fin) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            String msg = e.toString();
                            RtLog.log(5, "a", msg);
                            Log.e("a", msg);
                        }
                    }
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            String msg = e.toString();
                            RtLog.log(5, "a", msg);
                            Log.e("a", msg);
                        }
                    }
                }
            } while (false);

            // The dex is made read-only before it is loaded, and an opt directory under cacheDir
            // is created for the loader.
            if (classesDex.exists()) {
                makeReadOnly(classesDex);
                File optDir = new File(cacheDir, "opt");
                if (!optDir.exists() && !optDir.mkdir()) {
                    throw new IOException("no write permission in path: " + cacheDir.getAbsolutePath());
                }

                File nativeLibraryDir = new File(coreRoot, "jni");
                String nativeLibraryPath = coreRoot;
                // make .so & .dex together
                if (nativeLibraryDir.isDirectory()) {
                    // Each subdirectory of jni is joined with the path separator. For example,
                    // arm64-v8a and armeabi-v7a give "root/jni/arm64-v8a:root/jni/armeabi-v7a".
                    // With no subdirectories, the core root itself is used.
                    File[] cpuAbiDir = nativeLibraryDir.listFiles();
                    if (cpuAbiDir != null && cpuAbiDir.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (File abiDir : cpuAbiDir) {
                            if (abiDir.isDirectory()) {
                                if (sb.length() > 0) {
                                    sb.append(File.pathSeparator);
                                }
                                sb.append(abiDir.getAbsolutePath());
                            }
                        }
                        if (sb.length() > 0)
                            nativeLibraryPath = sb.toString();
                    }
                }

                PluginClassLoader core =
                        new PluginClassLoader(classesDex.getAbsolutePath(), optDir.getAbsolutePath(),
                                nativeLibraryPath, parent);
                // Cached before the staging files are removed, so later calls for this root reuse
                // this loader.
                loadedLoaders.put(coreRoot, core);

                // Staging files are removed once the loader exists, and a failed delete is not
                // reported; optDir.delete succeeds only if the directory is empty.
                if (!classesDex.delete())
                    classesDex.getAbsolutePath();
                if (!optDir.delete())
                    optDir.getAbsolutePath();
                return core;
            } else {
                throw new IOException("invalid core jar file");
            }
        } catch (Throwable t) {
            // Every throwable, checked ones too, is rethrown with its own type, so loadCore sees
            // the original IOException even though this method declares none.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the throwable keeps its type. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
