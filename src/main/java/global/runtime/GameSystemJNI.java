/*
 * Wraps a native game runtime object in a Java state machine and passes it a flat key/value
 * environment built from two option bundles. The constructor sets up an OkHttp client with a disk
 * cache, builds the environment, and gets nativePtr from nativeConstruct; every later native call
 * passes that pointer back. create, start, play, pause, stop and destroy each check gameState and
 * then either forward the call to the native side or only log. gameState itself changes only
 * inside _onStateChanged. Option lookups always try startOptions first and fall back to options,
 * and the private _on* methods relay state changes, exit requests, fatal errors and media player
 * creation to the registered listeners.
 */
package global.runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import global.sud.runtime.device.battery.SUDRuntimeBatteryJNI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public final class GameSystemJNI {

    /**
     * String forms of the booleans, "false" and "true", used as env values by _generateBoolean and
     * its callers.
     */
    public static final String FALSE_STRING = String.valueOf(false);
    public static final String TRUE_STRING = String.valueOf(true);

    /**
     * Receives this class's loader; it runs once from the static initializer below, before any
     * instance exists.
     */
    private static native void NativeInit(ClassLoader classLoader);

    /**
     * Address returned by nativeConstruct. It stays 0 if the constructor returns early, and
     * finalize sets it back to 0 after nativeDestruct.
     */
    public long nativePtr;
    /**
     * Per-start options that take precedence over options in every lookup. _reset sets it to null
     * after a successful destroy, and nothing in this class assigns it otherwise, so it is null
     * while the constructor builds its environment.
     */
    public Bundle startOptions;
    /**
     * Base options given to the constructor. They are the fallback for every lookup and the only
     * source for the HTTP cache settings and the plugin root dir.
     */
    public final Bundle options;
    /**
     * StateListener instances. The list is created near the end of the constructor, and the _on*
     * relays skip notification while it is null.
     */
    public ArrayList stateListeners;
    public GameStateSource.QueryExitListener queryExitListener;
    public GameStateSource.FatalErrorListener fatalErrorListener;
    public SystemMemoryCallbacks componentCallbacks;
    public GameStateSource.MediaPlayerCreatedListener mediaPlayerCreatedListener;
    /**
     * 按 handle 缓存的 MediaPlayerHandle 包装：handle -> MediaPlayerHandle
     */
    public HashMap mediaPlayerHandles = null;
    public Cache httpCache = null;
    public final Context context;
    public WeakReference weakRefHolder = new WeakReference<GameSystemJNI>(null);
    /**
     * Holds one of the GAME_STATE_* values below and starts at GAME_STATE_UNAVAILABLE.
     */
    public int gameState = GAME_STATE_UNAVAILABLE;
    /**
     * Set as a side effect each time _genEnvStringArray runs, from rt_game_start_opt_pixel_ratio
     * with a default of 1; _reset clears it.
     */
    public int surfacePixelRatio;
    /**
     * Sent as the app id env value (empty when null) and passed to the query-exit listener.
     */
    public String appId;
    /**
     * Holds the result of CleanerRegistry.register; when it is true, finalize does not call
     * nativeDestruct.
     */
    public boolean callbacksRegistered = false;

    /**
     * The public methods gate on these values: create needs 0, start needs 1, play accepts 1 or 2,
     * pause needs 3, and stop accepts 2 or 3.
     */
    private static final int GAME_STATE_UNAVAILABLE = 0;
    private static final int GAME_STATE_WAITING = 1;
    private static final int GAME_STATE_RUNNING = 2;
    private static final int GAME_STATE_PLAYING = 3;

    static {
        // Runs once at class load, initialising this class's native side first and then each
        // module's bindings, before any instance can call a native method.
        NativeInit(GameSystemJNI.class.getClassLoader());
        ModuleContext2DJNI.NativeInit();
        SUDRuntimeBatteryJNI.NativeInit();
        ModuleRuntimeVibrateJNI.NativeInit();
        ModuleMediaContextJNI.NativeInit();
        ModuleHttpClientJNI.NativeInit();
        ModuleRuntimeAudioJNI.NativeInit();
    }

    /**
     * Returns the same Cache given to the OkHttpClient passed to nativeConstruct. It is assigned
     * before the package lookup, so it is present even when the constructor returns early.
     */
    public Cache getHttpCache() {
        return httpCache;
    }

    /**
     * Null listeners are ignored. Adding the same listener twice means it is notified twice.
     */
    public void addGameStateChangeListener(final GameStateSource.StateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    /**
     * remove drops only the first matching entry.
     */
    public void removeGameStateChangeListener(GameStateSource.StateListener listener) {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    public long getJNIPtr() {
        return this.nativePtr;
    }

    /**
     * Only from GAME_STATE_UNAVAILABLE is nativeCreate called, with a freshly built environment.
     * The boolean result is ignored here, and gameState is left for _onStateChanged to update.
     */
    public void create() {
        if (this.gameState == GAME_STATE_UNAVAILABLE) {
            this.nativeCreate(this.nativePtr, this._genEnvStringArray());
        } else if (this.gameState == GAME_STATE_WAITING) {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "GameSystem has been created");
            Log.w("rt_game_system_jni", "GameSystem has been created");
        } else {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "create failed, state should be GAME_STATE_UNAVAILABLE");
            Log.w("rt_game_system_jni", "create failed, state should be GAME_STATE_UNAVAILABLE");
        }

    }

    public int getGameState() {
        return this.gameState;
    }

    /**
     * Per-start fields are reset only when nativeDestroy reports success; gameState itself is not
     * touched here.
     */
    public void destroy() {
        if (this.gameState != GAME_STATE_UNAVAILABLE) {
            if (this.nativeDestroy(this.nativePtr)) {
                this._reset();
            }

        }
    }

    /**
     * Frees the native object during garbage collection only when callback registration returned
     * false, and zeroes nativePtr afterwards.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (!callbacksRegistered) {
            nativeDestruct(nativePtr);
            this.nativePtr = 0L;
        }
    }

    /**
     * path goes to nativeStart with a newly built environment, so option changes made since create
     * are picked up. Any state other than waiting or running logs the current numeric state.
     */
    public void start(String path) {
        if (this.gameState == GAME_STATE_WAITING) {
            this.nativeStart(this.nativePtr, path, this._genEnvStringArray());
        } else if (this.gameState == GAME_STATE_RUNNING) {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "GameSystem has been started");
            Log.w("rt_game_system_jni", "GameSystem has been started");
        } else {
            String msg = "start failed, state(" + this.gameState + ") should be GAME_STATE_WAITING";
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", msg);
            Log.w("rt_game_system_jni", msg);
        }

    }

    /**
     * stopCode is passed through unchanged; calling stop while waiting only logs.
     */
    public void stop(String stopCode) {
        if (gameState == GAME_STATE_PLAYING || gameState == GAME_STATE_RUNNING) {
            nativeStop(nativePtr, stopCode);
        } else if (gameState == GAME_STATE_WAITING) {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "GameSystem has been stopped");
            Log.w("rt_game_system_jni", "GameSystem has been stopped");
        } else {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "stop failed, state should be GAME_STATE_PLAYING or GAME_STATE_RUNNING");
            Log.w("rt_game_system_jni", "stop failed, state should be GAME_STATE_PLAYING or GAME_STATE_RUNNING");
        }

    }

    /**
     * Playing can be reached from both waiting and running; calling play while already playing
     * only logs.
     */
    public void play() {
        if (gameState == GAME_STATE_WAITING || gameState == GAME_STATE_RUNNING) {
            nativePlay(nativePtr);
        } else if (gameState == GAME_STATE_PLAYING) {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "GameSystem has been played");
            Log.w("rt_game_system_jni", "GameSystem has been played");
        } else {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "play failed, state should be GAME_STATE_WAITING or GAME_STATE_RUNNING");
            Log.w("rt_game_system_jni", "play failed, state should be GAME_STATE_WAITING or GAME_STATE_RUNNING");
        }
    }

    /**
     * Only a playing game can be paused; running is treated as already paused.
     */
    public void pause() {
        if (gameState == GAME_STATE_PLAYING) {
            nativePause(nativePtr);
        } else if (gameState == GAME_STATE_RUNNING) {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "GameSystem has been paused");
            Log.w("rt_game_system_jni", "GameSystem has been paused");
        } else {
            SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", "pause failed, state should be GAME_STATE_PLAYING");
            Log.w("rt_game_system_jni", "pause failed, state should be GAME_STATE_PLAYING");
        }

    }

    /**
     * With no listener set, a query-exit request destroys the game directly (see
     * _onJniGameQueryExit).
     */
    public void setGameQueryExitListener(GameStateSource.QueryExitListener listener) {
        this.queryExitListener = listener;
    }

    public void setFatalErrorListener(@Nullable GameStateSource.FatalErrorListener listener) {
        this.fatalErrorListener = listener;
    }

    /**
     * Tells the native side whether to report media player creation at all, so clearing the
     * listener also turns the reports off.
     */
    public void setMediaPlayerCreatedListener(GameStateSource.MediaPlayerCreatedListener listener) {
        this.mediaPlayerCreatedListener = listener;

        if (listener != null) {
            nativeSetMediaPlayerCreatedListener(nativePtr, true);
        } else {
            nativeSetMediaPlayerCreatedListener(nativePtr, false);
        }

    }

    /**
     * Creates the map on first use and keeps one SUDRuntimeMediaPlayerHandleImpl per handle, so
     * repeated calls with the same handle return the same object. The long key is boxed to Long,
     * and entries are never removed here.
     */
    public MediaPlayerHandle getMediaPlayerHandle(long handle) {
        if (this.mediaPlayerHandles == null) {
            this.mediaPlayerHandles = new HashMap();
        }

        SUDRuntimeMediaPlayerHandleImpl handleObj = (SUDRuntimeMediaPlayerHandleImpl)this.mediaPlayerHandles.get(handle);
        if (handleObj == null) {
            handleObj = new SUDRuntimeMediaPlayerHandleImpl(this.nativePtr, handle);
            this.mediaPlayerHandles.put(handle, handleObj);
        }

        return handleObj;
    }

    /**
     * An empty value counts as missing: if startOptions has "" for a key and options has "a", the
     * result is "a". Returns null when neither bundle has a value.
     */
    public String getOptionString(String key) {
        String value = this.startOptions != null ? this.startOptions.getString(key) : null;
        if (TextUtils.isEmpty(value)) {
            return this.options != null ? this.options.getString(key) : null;
        }

        return value;
    }

    /**
     * A waiting game counts as inactive.
     */
    public boolean isActive() {
        return gameState == GAME_STATE_RUNNING || gameState == GAME_STATE_PLAYING;
    }

    public GameSystemJNI(Context context, Bundle options) {
        DisplayMetrics metrics = new DisplayMetrics();
        this.context = context;
        this.options = options;
        // Uses the default display's metrics through DisplayManager when the service exists, and
        // otherwise the resource metrics. Width and height are passed to nativeConstruct.
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = null;
        if (manager != null) {
            display = manager.getDisplay(Display.DEFAULT_DISPLAY);
            display.getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }

        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        // The limit option is in megabytes: 50 becomes 50 * 1024 * 1024 = 52,428,800 bytes. A
        // missing int reads as 0.
        int httpCacheLimit = options.getInt("rt_game_http_cache_limit_storage");
        String httpCachePath = options.getString("rt_game_http_cache_path");
        this.httpCache = new Cache(new File(httpCachePath), (long) httpCacheLimit * 1024 * 1024);
        // The client shares httpCache and sends no cookies. It is handed to nativeConstruct and
        // not kept as a field.
        OkHttpClient httpClientWithCache = (new OkHttpClient.Builder()).cache(this.httpCache).cookieJar(CookieJar.NO_COOKIES).build();

        ApplicationInfo appInfo = null;
        // If the package lookup fails, the constructor returns early, leaving nativePtr at 0 and
        // stateListeners, componentCallbacks and callbacksRegistered unset.
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The environment is built before startOptions and appId are assigned, so at this point it
        // draws only on options and the app id value is empty.
        this.nativePtr = this.nativeConstruct(context, httpClientWithCache, appInfo.publicSourceDir, this._genEnvStringArray(), displayWidth, displayHeight);
        String constructMsg = "GameSystem constructed: 0x" + Long.toHexString(this.nativePtr);
        SUDRuntimeLogJNI.Log(Log.DEBUG, "rt_game_system_jni", constructMsg);
        Log.i("rt_game_system_jni", constructMsg);
        this.stateListeners = new ArrayList();
        this.componentCallbacks = new SystemMemoryCallbacks(this);
        // GameSystemDestructTask wraps the same pointer, and the result decides whether finalize
        // destroys the native object.
        callbacksRegistered = CleanerRegistry.register(this, new GameSystemDestructTask(nativePtr));
    }

    /**
     * Builds a flat array of alternating env keys and values, e.g.
     * {"_rt_game_env_display_refresh_rate", "60", ...}, passed on construct, create and start.
     * Some keys, such as the entry script and encrypt info keys, can appear more than once, so
     * pair order matters rather than key uniqueness.
     */
    private String[] _genEnvStringArray() {
        // env_key_value_list: env_key, env_value ...
        ArrayList env_key_value_list = new ArrayList();
        String emptyEnvValue = "";
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = null;
        if (displayManager != null) {
            display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        }

        // The refresh rate falls back to "60" when no display is available.
        env_key_value_list.add("_rt_game_env_display_refresh_rate");
        if (display != null) {
            env_key_value_list.add(String.valueOf(display.getRefreshRate()));
        } else {
            env_key_value_list.add("60");
        }

        // The core assets dir defaults to "rt-assets:/" when no option is set.
        String envValue = this.getOptionString("rt_core_assets_path");
        if (TextUtils.isEmpty(envValue)) {
            envValue = "rt-assets:/";
        }

        env_key_value_list.add("_rt_game_env_core_assets_dir");
        env_key_value_list.add(envValue);
        env_key_value_list.add("_rt_game_env_plugin_root_dir");
        // Read from options only, never from startOptions.
        env_key_value_list.add(this.options.getString("rt_runtime_storage_path_plugin"));
        env_key_value_list.add("_rt_game_env_app_id");
        if (this.appId != null) {
            env_key_value_list.add(this.appId);
        } else {
            env_key_value_list.add(emptyEnvValue);
        }

        env_key_value_list.add("_rt_game_env_core_version");
        env_key_value_list.add(SUDRuntimeGameCoreHandleImpl.GetCoreVersion());
        // One encrypt info entry, keyed ".jsc$", is emitted only when the option is non-empty.
        // Each map entry adds a key pair followed by a value pair.
        String encryptInfoKey = this.getOptionString("rt_game_start_opt_jsc_secret_key");
        Map resourceEncryptMap = new HashMap();
        if (!TextUtils.isEmpty(encryptInfoKey)) {
            resourceEncryptMap.put(".jsc$", encryptInfoKey);
        }

        Iterator entryIterator = resourceEncryptMap.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Entry entry = (Entry) entryIterator.next();
            env_key_value_list.add("_rt_game_env_resource_encrypt_info_key");
            env_key_value_list.add((String) entry.getKey());
            env_key_value_list.add("_rt_game_env_resource_encrypt_info_value");
            env_key_value_list.add((String) entry.getValue());
        }

        // Resolves the custom search path in three ways. A path starting with "/" must be an
        // existing directory, and a "rt-assets:/" path is kept as is. Anything else is joined to
        // rt_core_root_path when that is set (and must then be a directory), or otherwise
        // prefixed, so "res" with no root becomes "rt-assets:/res".
        envValue = this.getOptionString("rt_game_start_opt_custom_search_path");
        String value;
        if (!TextUtils.isEmpty(envValue)) {
            if (envValue.startsWith("/")) {
                value = new File(envValue).isDirectory() ? envValue : null;
            } else if (envValue.startsWith("rt-assets:/")) {
                value = envValue;
            } else {
                String coreRootPath = null;
                if (this.startOptions != null) {
                    coreRootPath = this.startOptions.getString("rt_core_root_path");
                }

                if (TextUtils.isEmpty(coreRootPath) && this.options != null) {
                    coreRootPath = this.options.getString("rt_core_root_path");
                }

                if (TextUtils.isEmpty(coreRootPath)) {
                    value = "rt-assets:/" + envValue;
                } else {
                    File searchDir = new File(coreRootPath, envValue);
                    if (searchDir.isDirectory()) {
                        value = searchDir.getAbsolutePath();
                    } else {
                        value = null;
                    }
                }
            }

            // An unusable path is logged and still emitted, as an empty value. With no option set,
            // no search path pair is added at all.
            if (TextUtils.isEmpty(value)) {
                String tipMsg = "invalid search dir: " + envValue;
                SUDRuntimeLogJNI.Log(Log.INFO, "rt_game_system_jni", tipMsg);
                Log.w("rt_game_system_jni", tipMsg);
                value = emptyEnvValue;
            }

            env_key_value_list.add("_rt_game_env_resource_search_paths");
            env_key_value_list.add(value);
        }

        this._generateString(env_key_value_list, "rt_game_start_opt_launch_options", "_rt_game_env_launch_option", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_game_user_id", "_rt_game_env_user_id", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_package_content_path", "_rt_game_env_app_package_dir", emptyEnvValue);
        // If the content path is null, new File(null, "manifest.json") is just the relative file,
        // and its absolute path resolves against the working directory, so this value is not
        // empty.
        String workspaceDir = this.getOptionString("rt_package_content_path");
        File manifestFile = new File(workspaceDir, "manifest.json");
        env_key_value_list.add("_rt_game_env_app_config_path");
        value = manifestFile.getAbsolutePath();
        if (TextUtils.isEmpty(value)) {
            value = emptyEnvValue;
        }

        env_key_value_list.add(value);
        this._generateString(env_key_value_list, "rt_user_game_temp_path", "_rt_game_env_app_temp_dir", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_user_game_data_path", "_rt_game_env_app_user_data_dir", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_user_game_cache_path", "_rt_game_env_app_cache_dir", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_core_root_path", "_rt_game_env_core_root_dir", emptyEnvValue);
        // Also stored in surfacePixelRatio; a value of 0 or a missing value means 1.
        this.surfacePixelRatio = this._getOptionInt("rt_game_start_opt_pixel_ratio", 1);
        env_key_value_list.add("_rt_game_env_surface_pixel_ratio");
        env_key_value_list.add(String.valueOf(this.surfacePixelRatio));
        env_key_value_list.add("_rt_game_env_app_start_time");
        // Recomputed on every build, so create and start each send their own time.
        env_key_value_list.add(String.valueOf(System.currentTimeMillis()));
        // Both limits are in MB and default to 50 when the option is 0 or unset.
        int contentSizeLimit = this._getOptionInt("rt_game_start_opt_limit_download_content_size", 50);
        env_key_value_list.add("_rt_game_env_download_content_size_limit_mb");
        env_key_value_list.add(String.valueOf(contentSizeLimit));
        int storageSizeLimit = this._getOptionInt("rt_game_start_opt_limit_user_storage", 50);
        env_key_value_list.add("_rt_game_env_app_storage_limit_mb");
        env_key_value_list.add(String.valueOf(storageSizeLimit));
        value = this.getOptionString("rt_game_start_opt_custom_js_entry");
        if (!TextUtils.isEmpty(value)) {
            env_key_value_list.add("_rt_game_env_custom_js_entry");
            env_key_value_list.add(value);
        }

        // The default entry script is listed unless it is disabled, and it becomes "main.js" when
        // the package entry path is empty. A custom entry is sent separately, under its own key.
        ArrayList entryScripts = new ArrayList();
        if (!this._getOptionBoolean("rt_game_start_opt_disable_default_js_entry")) {
            String defaultEntry = this.getOptionString("rt_runtime_game_package_js_enter_path");
            if (TextUtils.isEmpty(defaultEntry)) {
                defaultEntry = "main.js";
            }

            entryScripts.add(defaultEntry);
        }

        for (int i = 0; i < entryScripts.size(); ++i) {
            env_key_value_list.add("_rt_game_env_entry_script_paths");
            env_key_value_list.add(entryScripts.get(i));
        }

        this._generateString(env_key_value_list, "rt_runtime_game_sub_package_js_enter_path", "_rt_game_env_sub_package_js_enter_path", "main.js");
        // The debugger flag is emitted only when either bundle contains the key, unlike the
        // booleans below, which are always emitted.
        if (this.startOptions != null && this.startOptions.containsKey("rt_game_debug_option_enable_debugger") || this.options != null && this.options.containsKey("rt_game_debug_option_enable_debugger")) {
            this._generateBoolean(env_key_value_list, "rt_game_debug_option_enable_debugger", "_rt_game_env_debug_enable_debugger", FALSE_STRING);
        }

        this._generateInt(env_key_value_list, "rt_game_debug_option_enable_debugger_port", "_rt_game_env_debug_enable_debugger_port", 0);
        this._generateBoolean(env_key_value_list, "rt_game_debug_option_enable_debugger_waiting", "_rt_game_env_debug_enable_debugger_waiting", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_game_debug_option_enable_fps", "_rt_game_env_debug_enable_fps", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_game_debug_option_enable_v_console", "_rt_game_env_debug_enable_v_console", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_runtime_enable_third_script", "_rt_game_env_enable_third_script", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_runtime_enable_oppo_wasm_compat", "_rt_game_env_enable_oppo_wasm_compat", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_runtime_enable_timing_log", "_rt_game_env_enable_timing_log", FALSE_STRING);
        this._generateBoolean(env_key_value_list, "rt_game_start_opt_webgl_context_force_alpha", "_rt_game_env_webgl_context_force_alpha", FALSE_STRING);
        // The older webgl render thread key is used only when startOptions has it and lacks the
        // newer key. Otherwise the newer key is read from both bundles, with a default of 0.
        if (this.startOptions != null && this.startOptions.containsKey("rt_game_start_opt_webgl_render_thread_mode") && !this.startOptions.containsKey("rt_game_start_opt_render_thread_mode")) {
            this._generateInt(env_key_value_list, "rt_game_start_opt_webgl_render_thread_mode", "_rt_game_env_render_thread_mode", 0);
        } else {
            this._generateInt(env_key_value_list, "rt_game_start_opt_render_thread_mode", "_rt_game_env_render_thread_mode", 0);
        }

        this._generateBoolean(env_key_value_list, "rt_game_start_opt_use_v8_cached_code", "_rt_game_env_use_v8_cached_code", FALSE_STRING);
        this._generateString(env_key_value_list, "rt_game_start_opt_custom_config", "_rt_game_env_custom_config", emptyEnvValue);
        this._generateString(env_key_value_list, "rt_game_start_opt_signatures", "_rt_game_env_signatures", emptyEnvValue);
        // Modularity defaults to 1 when the option is unset or 0.
        this._generateInt(env_key_value_list, "rt_game_start_opt_modularity_mode", "_rt_game_env_modularity_mode", 1);
        String[] envArray = new String[env_key_value_list.size()];
        env_key_value_list.toArray(envArray);
        return envArray;
    }

    /**
     * A null option becomes defaultValue, but an empty string from options is kept as is, because
     * getOptionString falls back only for startOptions.
     */
    private void _generateString(List<String> dst, String key, String envKey, String defaultValue) {
        String value = this.getOptionString(key);
        dst.add(envKey);
        dst.add(value != null ? value : defaultValue);
    }

    /**
     * Emits "true" when either bundle holds true; otherwise it emits defaultValue, which every
     * caller in this class passes as FALSE_STRING.
     */
    private void _generateBoolean(List<String> dst, String key, String envKey, String defaultValue) {
        boolean value = this._getOptionBoolean(key);
        dst.add(envKey);
        dst.add(value ? TRUE_STRING : defaultValue);
    }

    /**
     * The value is sent in decimal; see _getOptionInt for how 0 is handled.
     */
    private void _generateInt(List<String> dst, String key, String envKey, int defaultValue) {
        int value = this._getOptionInt(key, defaultValue);
        dst.add(envKey);
        dst.add(value + "");
    }

    /**
     * A true in either bundle wins, so a false in startOptions cannot override a true in options.
     * A missing key reads as false.
     */
    private boolean _getOptionBoolean(String key) {
        boolean res = this.startOptions != null && this.startOptions.getBoolean(key);
        if (!res) {
            res = this.options != null && this.options.getBoolean(key);
        }

        return res;
    }

    /**
     * Zero stands for unset at both levels. startOptions 0 and options 2 give 2, and both 0 with a
     * default of 1 give 1, so an explicit 0 cannot be passed when the default is non-zero.
     */
    private int _getOptionInt(String key, int defaultValue) {
        int res = this.startOptions != null ? this.startOptions.getInt(key) : 0;
        if (res == 0) {
            res = this.options != null ? this.options.getInt(key) : 0;
        }

        return res == 0 ? defaultValue : res;
    }

    /**
     * The only place gameState is written. It is updated before listeners run, so getGameState
     * inside a listener already returns after. Component callbacks are registered on the move from
     * unavailable to waiting and unregistered on any move to unavailable.
     */
    private void _onStateChanged(int after) {
        int before = this.gameState;
        this.gameState = after;
        if (this.stateListeners != null) {
            if (after == GAME_STATE_UNAVAILABLE) {
                this.context.unregisterComponentCallbacks(this.componentCallbacks);
            } else if (after == GAME_STATE_WAITING && before == GAME_STATE_UNAVAILABLE) {
                this.context.registerComponentCallbacks(this.componentCallbacks);
            }

            // Listeners are called on a copy, so they can add or remove listeners during
            // notification without disturbing the loop.
            ArrayList stateListenersCopy = new ArrayList(this.stateListeners);
            int i = 0;

            for (int size  = stateListenersCopy.size(); i < size; ++i) {
                ((GameStateSource.StateListener) stateListenersCopy.get(i)).onStateChanged(before, after);
            }

        }
    }

    /**
     * Reports a failed operation with the current state and a Throwable carrying name as its
     * message, again iterating over a copy.
     */
    private void _onStateChangeFailure(int operation, String name) {
        int currentState = this.gameState;
        if (this.stateListeners != null) {
            ArrayList stateListenersCopy = new ArrayList(this.stateListeners);
            int i = 0;

            for (int size = stateListenersCopy.size(); i < size; ++i) {
                ((GameStateSource.StateListener) stateListenersCopy.get(i)).onFailure(currentState, operation, new Throwable(name));
            }

        }
    }

    /**
     * Called before a change, with the current state and the state about to follow.
     */
    private void _onPreStateChanged(int next) {
        int currentState = this.gameState;
        if (this.stateListeners != null) {
            ArrayList stateListenersCopy = new ArrayList(this.stateListeners);
            int i = 0;

            for (int size = stateListenersCopy.size(); i < size; ++i) {
                ((GameStateSource.StateListener) stateListenersCopy.get(i)).preStateChange(currentState, next);
            }

        }
    }

    /**
     * The exit request goes to the listener with appId and detail; with no listener set, the game
     * is destroyed right away.
     */
    private void _onJniGameQueryExit(String detail) {
        if (this.queryExitListener != null) {
            this.queryExitListener.onQueryExit(this.appId, detail);
        } else {
            this.destroy();
        }

    }

    /**
     * Errors are dropped when no listener is set.
     */
    private void _onFatalError(@NonNull String errorMsg) {
        if (this.fatalErrorListener != null) {
            this.fatalErrorListener.onError(errorMsg);
        }

    }

    /**
     * Creation reports are dropped when no listener is set; a handle can be wrapped through
     * getMediaPlayerHandle.
     */
    private void _onMediaPlayerCreated(long mediaPlayerHandle) {
        if (this.mediaPlayerCreatedListener != null) {
            this.mediaPlayerCreatedListener.onMediaPlayerCreated(mediaPlayerHandle);
        }

    }

    /**
     * The pointer returned here is stored in nativePtr and passed to every other native method.
     */
    private native long nativeConstruct(Context context, OkHttpClient client, String sourceDir, String[] env, int width, int height);

    static native void nativeDestruct(long ptr);

    private native boolean nativeCreate(long ptr, String[] env);

    private native boolean nativeDestroy(long ptr);

    private native boolean nativeStart(long ptr, String path, String[] env);

    private native boolean nativeStop(long ptr, String stopCode);

    private native boolean nativePlay(long ptr);

    private native boolean nativePause(long ptr);

    final native void nativeTrimMemory(long ptr);

    private native void nativeSetMediaPlayerCreatedListener(long ptr, boolean enabled);

    /**
     * Clears per-start data only; options, nativePtr, listeners and gameState stay as they are.
     */
    private void _reset() {
        this.startOptions = null;
        this.surfacePixelRatio = 0;
        this.appId = null;
    }

    /**
     * Unlike _onStateChangeFailure, passes op and reason as the first two arguments and iterates
     * the live list. It catches each listener's exception so one failing listener does not stop
     * the rest.
     */
    private void _notifyChangeStateFail(int op, int reason, String errMsg) {
        int i = 0;

        for (int size = this.stateListeners.size(); i < size; ++i) {
            GameStateSource.StateListener listener = (GameStateSource.StateListener) this.stateListeners.get(i);

            try {
                listener.onFailure(op, reason, new RuntimeException(errMsg));
            } catch (Exception error) {
                ErrorLogger.logError("rt_game_system_jni", "_notifyChangeStateFail error: ", error);
            }
        }

    }

    /**
     * Takes both states from the caller rather than reading gameState. Each listener's exception
     * is logged and the loop continues.
     */
    private void _notifyPreStateChange(int before, int after) {
        int i = 0;

        for (int size = this.stateListeners.size(); i < size; ++i) {
            GameStateSource.StateListener listener = (GameStateSource.StateListener) this.stateListeners.get(i);

            try {
                listener.preStateChange(before, after);
            } catch (Exception error) {
                ErrorLogger.logError("rt_game_system_jni", "_notifyPreStateChange error: ", error);
            }
        }

    }

    /**
     * Does not write gameState, unlike _onStateChanged. A listener that throws is logged and
     * skipped.
     */
    private void _notifyStateChanged(int before, int after) {
        int i = 0;

        for (int size = this.stateListeners.size(); i < size; ++i) {
            GameStateSource.StateListener listener = (GameStateSource.StateListener) this.stateListeners.get(i);

            try {
                listener.onStateChanged(before, after);
            } catch (Exception error) {
                ErrorLogger.logError("rt_game_system_jni", "_notifyStateChanged error: ", error);
            }
        }

    }
}
