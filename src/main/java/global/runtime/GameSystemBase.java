/*
 * Assembles one game runtime instance and exposes it to the host through GameStateSource. The
 * constructor builds the native bridge first, then the game view and its full-screen layout, then
 * every feature module, each wired to that same GameSystemJNI. Host calls follow a fixed path:
 * setGameStartOptions checks paths and initialises local storage, create shows the view, start
 * opens storage and starts the game, and play, pause, stop and destroy forward to the bridge.
 * Listener setters only store a callback on the module that fires it.
 */
package global.runtime;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import global.runtime.base.BaseSystemInfo;
import global.sud.runtime.device.DeviceMotionImpl;
import global.sud.runtime.device.battery.SUDRuntimeBattery;
import global.sud.runtime.device.gyroscope.GyroscopeImpl;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Every field is final and set once in the constructor; the public module fields are the objects
 * the listener setters below write into.
 */
public abstract class GameSystemBase implements GameStateSource, GameHost {
    public final AudioSessionImpl audioModule;
    public final CustomCommandBridge customCommandBridge;
    public final DebugConsoleOverlay debugOverlay;
    public final JavaObjectResolver extendedDispatcher;
    public final GameSystemJNI gameSystemJni;
    public final SUDRuntimeRelativeLayout gameLayout;
    public final GameViewHolder gameView;
    public final LocalStorageDao localStorage;
    public final LocationModule locationModule;
    public final NetworkModule networkModule;
    public final ScreenModule screenModule;
    public final BaseSystemInfo systemInfo;
    public final ModuleRuntimeClipboardImpl clipboardModule;
    public final PermissionModule permissionModule;
    public final SubpackageLoader subpackageLoader;
    public final PhoneStateModule viewState;

    /**
     * Order matters here: systemJni must exist first because every module takes it. The layout
     * must exist before the debug overlay, keyboard module and system info, which receive it.
     * viewStateHolder must exist before AudioSessionImpl, which reads its focusHandler and
     * phoneStateRef.
     */
    public GameSystemBase(Context context, Bundle options) {
        GameSystemJNI systemJni = new GameSystemJNI(context, options);
        this.gameSystemJni = systemJni;
        // The view type is read with Bundle.getInt, which yields 0 when rt_game_view_type is
        // absent.
        GameViewHolder gameViewWrapper = new GameViewHolder(context, this, systemJni, options.getInt("rt_game_view_type"));
        this.gameView = gameViewWrapper;
        // The bridge gets only a weak reference to the view wrapper, so it does not by itself keep
        // the wrapper alive.
        systemJni.weakRefHolder = new WeakReference<>(gameViewWrapper);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so both the game view and the layout fill
        // their parent.
        gameViewWrapper.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SUDRuntimeRelativeLayout gameLayout = new SUDRuntimeRelativeLayout(context);
        this.gameLayout = gameLayout;
        gameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gameLayout.addView(this.gameView.view);
        // This module and the others created without assignment receive the bridge, but no field
        // keeps them and this class never calls them directly.
        new ModuleRuntimeAccelerometerImpl(systemJni);
        PhoneStateModule viewStateHolder = new PhoneStateModule(systemJni);
        this.viewState = viewStateHolder;
        this.clipboardModule = new ModuleRuntimeClipboardImpl(systemJni);
        new CompassModule(systemJni);
        new GyroscopeImpl(systemJni);
        new DeviceMotionImpl(systemJni);
        this.debugOverlay = new DebugConsoleOverlay(systemJni, gameLayout);
        this.subpackageLoader = new SubpackageLoader(systemJni);
        new SUDRuntimeBattery(systemJni);
        new SystemInfoModule(this, systemJni);
        this.localStorage = new LocalStorageDao(systemJni);
        this.customCommandBridge = new CustomCommandBridge(systemJni);
        this.permissionModule = new PermissionModule(systemJni);
        this.screenModule = new ScreenModule(systemJni);
        new KeyboardModule(systemJni, gameLayout);
        this.networkModule = new NetworkModule(systemJni);
        this.locationModule = new LocationModule(systemJni);
        this.audioModule = new AudioSessionImpl(systemJni, viewStateHolder.focusHandler, viewStateHolder.phoneStateRef);
        new OrientationModule(context, systemJni);
        this.extendedDispatcher = new JavaObjectResolver(systemJni);
        this.systemInfo = new BaseSystemInfo(systemJni, gameLayout);
    }

    /**
     * Forwards the new size to BaseSystemInfo, which the constructor built around the same layout.
     */
    public void onGameViewSizeChanged(int width, int height) {
        this.systemInfo.setWindowSize(width, height);
    }

    /**
     * Only signals a position change; x and y are not forwarded to notifyWindowInfoIfPending.
     */
    public void onGameViewPositionChanged(int x, int y) {
        this.systemInfo.notifyWindowInfoIfPending();
    }

    /**
     * Reports two debug flags. 0 is View.VISIBLE, so a flag is true only when the overlay root and
     * that specific child are both non-null and visible; a visible fps view inside a hidden
     * overlay still yields false.
     */
    @Override
    public Bundle getDebuggableState() {
        DebugConsoleOverlay debugConsoleOverlay = this.debugOverlay;
        Bundle bundle = new Bundle();
        View view = debugConsoleOverlay.container;
        bundle.putBoolean("rt_game_debug_option_enable_fps", view != null && view.getVisibility() == View.VISIBLE && (view = debugConsoleOverlay.debugBadge) != null && view.getVisibility() == View.VISIBLE);
        view = debugConsoleOverlay.container;
        bundle.putBoolean("rt_game_debug_option_enable_v_console", view != null && view.getVisibility() == View.VISIBLE && (view = debugConsoleOverlay.consoleButton) != null && view.getVisibility() == View.VISIBLE);
        return bundle;
    }

    /**
     * Replaces any earlier listener; passing null stores null.
     */
    @Override
    public void setCustomCommandListener(CustomCommandListener listener) {
        this.customCommandBridge.customCommandListener = listener;
    }

    /**
     * Returns false, after logging to both the native log and logcat, for an empty name, a null
     * feature, a native refusal or any RuntimeException; true only when the native side accepted
     * the client.
     */
    @Override
    public boolean registerExtendedClient(@NonNull String name, @NonNull Object feature) {
        if (TextUtils.isEmpty(name)) {
            String message = "registerExtendedClient failed: name is empty";
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        } else if (feature == null) {
            String message = "registerExtendedClient failed: feature is null";
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        } else {
            try {
                // The schema string is built from the feature's runtime class via getClass(), so a
                // subclass yields its own schema.
                String jsName = MethodSchemaBuilder.buildSchema(feature.getClass());
                JavaObjectResolver dispatcher = this.extendedDispatcher;
                // A false return from native registration is reported as a duplicated name.
                if (!dispatcher.nativeRegisterExtendedClient(dispatcher.gameSystem.getJNIPtr(), name, jsName, feature)) {
                    String message = "registerExtendedClient failed: duplicated jsName";
                    SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
                    Log.e("rt_game_system_java", message);
                    return false;
                }
                return true;
            } catch (RuntimeException e) {
                String message = "registerExtendedClient failed: " + e.getMessage();
                SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
                Log.e("rt_game_system_java", message);
                return false;
            }
        }
    }

    /**
     * Checks, in order, the core assets path, the local storage path, then the temp, data and
     * cache directories, returning false at the first failure. options must be non-null since it
     * is read directly. appId and startOptions are stored before any check, so they stay set even
     * when the method returns false.
     */
    @Override
    public boolean setGameStartOptions(@NonNull String gameId, Bundle options) {
        GameSystemJNI systemJni = this.gameSystemJni;
        systemJni.appId = gameId;
        systemJni.startOptions = options;
        String assetsPath = options.getString("rt_core_assets_path");
        // A null path or one starting with rt-assets:/ skips the file check; any other value must
        // name an existing file, so an empty string fails.
        if (assetsPath != null && !assetsPath.startsWith("rt-assets:/")) {
            boolean isEmpty;
            if (TextUtils.isEmpty(assetsPath)) {
                isEmpty = true;
            } else {
                File file = new File(assetsPath);
                if (!file.exists()) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
            }
            if (isEmpty) {
                String message = "core assets path not exist " + assetsPath;
                SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
                Log.e("rt_game_system_java", message);
                return false;
            }
        }
        // Limit passed to storage init; it is 10 when the option is absent.
        int maxFileNum = options.getInt("rt_game_start_opt_limit_local_storage", 10);
        String filesPath = options.getString("rt_user_game_local_storage_path");
        // Only null is rejected here; an empty string reaches storage init unchecked.
        if (filesPath == null) {
            String message = "file path is null";
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        }
        // Storage is initialised before the remaining directory checks, so a later false return
        // still leaves it initialised with these values.
        this.localStorage.storage.init(this.gameSystemJni.context, filesPath, maxFileNum);
        String tempPath = options.getString("rt_user_game_temp_path");
        boolean isEmpty;
        // Temp, data and cache must each be non-empty and exist; for example a missing temp
        // directory fails even after the storage path was accepted.
        if (TextUtils.isEmpty(tempPath)) {
            isEmpty = true;
        } else {
            File file = new File(tempPath);
            if (!file.exists()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            String message = "directory not exist " + tempPath;
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        }
        String dataPath = options.getString("rt_user_game_data_path");
        if (TextUtils.isEmpty(dataPath)) {
            isEmpty = true;
        } else {
            File file = new File(dataPath);
            if (!file.exists()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            String message = "directory not exist " + dataPath;
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        }
        String cachePath = options.getString("rt_user_game_cache_path");
        if (TextUtils.isEmpty(cachePath)) {
            isEmpty = true;
        } else {
            File file = new File(cachePath);
            if (!file.exists()) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            String message = "directory not exist " + cachePath;
            SUDRuntimeLogJNI.Log(5, "rt_game_system_java", message);
            Log.e("rt_game_system_java", message);
            return false;
        }
        return true;
    }

    @Override
    public AudioSessionApi getGameAudioSession() {
        return this.audioModule;
    }

    @Override
    public int getGameState() {
        return this.gameSystemJni.getGameState();
    }

    /**
     * A null listener passes null as the render callback; otherwise the listener is wrapped so the
     * view layer receives a RenderCallback.
     */
    @Override
    public void setGameDrawFrameListener(DrawFrameListener listener) {
        RenderCallback adaptedListener = listener == null ? null : new RenderCallbackAdapter(listener);
        GameViewHolder gameViewWrapper = this.gameView;
        GameSystemBase owner = (GameSystemBase)gameViewWrapper.hostRef.get();
        // The callback is applied only while the wrapper's owner reference still resolves; once it
        // is cleared, the call does nothing.
        if (owner != null) {
            gameViewWrapper.viewJni.setRenderCallback(adaptedListener);
        }
    }

    @Override
    public void setGameLoadSubpackageListener(SubpackageLoadListener listener) {
        this.subpackageLoader.listener = listener;
    }

    @Override
    public void setGameScreenStateChangeListener(BrightnessListener listener) {
        this.screenModule.brightnessListener = listener;
    }

    /**
     * A non-null string returned by the native call is treated as an immediate error and sent to
     * callback.onFailure; a null return leaves completion to the native side, which was handed the
     * callback.
     */
    @Override
    public void runScript(@NonNull String script, ScriptCallback callback) {
        String error = this.customCommandBridge.NativeOnRunScript(this.gameSystemJni.getJNIPtr(), script, callback);
        if (error != null) {
            callback.onFailure(new Throwable(error));
            return;
        }
    }

    /**
     * Native creation happens before the view is made visible.
     */
    @Override
    public void create() {
        this.gameSystemJni.create();
        this.gameView.view.setVisibility(View.VISIBLE);
    }

    /**
     * Storage is opened first; an SQLiteException is only logged as a warning and the game is
     * still started. viewState.enabled is then cleared.
     */
    @Override
    public void start(String gameInfo) {
        try {
            this.localStorage.storage.create();
        } catch (SQLiteException e) {
            String error = e.getMessage();
            SUDRuntimeLogJNI.Log(4, "rt_game_system_java", error);
            Log.w("rt_game_system_java", error);
        }
        this.gameSystemJni.start(gameInfo);
        this.viewState.enabled = false;
    }

    @Override
    public void play() {
        this.gameSystemJni.play();
    }

    /**
     * pause sets viewState.enabled to true and start clears it; play and stop leave it unchanged.
     */
    @Override
    public void pause() {
        this.gameSystemJni.pause();
        this.viewState.enabled = true;
    }

    @Override
    public void stop(String reason) {
        this.gameSystemJni.stop(reason);
    }

    @Override
    public void destroy() {
        this.gameSystemJni.destroy();
    }

    @Override
    public void setGameStateListener(StateListener listener) {
        this.gameSystemJni.addGameStateChangeListener(listener);
    }

    /**
     * Returns the layout that wraps the game view, not the view itself, so the host embeds the
     * container that the overlay and keyboard modules were given.
     */
    @Override
    public View getGameView() {
        return this.gameLayout;
    }

    @Override
    public void setGameQueryClipboardListener(@Nullable ClipboardQueryListener listener) {
        this.clipboardModule.customListener = listener;
    }

    @Override
    public void setGameFatalErrorListener(@Nullable FatalErrorListener listener) {
        this.gameSystemJni.setFatalErrorListener(listener);
    }

    @Override
    public void setGameQueryExitListener(QueryExitListener listener) {
        this.gameSystemJni.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(PermissionQueryHandler listener) {
        this.permissionModule.callback = listener;
    }

    /**
     * One listener is shared by the location, network and screen modules; null is stored in all
     * three.
     */
    @Override
    public void setGameQuerySystemPermissionListener(PermissionListener listener) {
        this.locationModule.permissionListener = listener;
        this.networkModule.permissionListener = listener;
        this.screenModule.permissionListener = listener;
    }

    @Override
    public MediaPlayerHandle getMediaPlayerHandle(long handleId) {
        return this.gameSystemJni.getMediaPlayerHandle(handleId);
    }

    @Override
    public void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener) {
        this.gameSystemJni.setMediaPlayerCreatedListener(listener);
    }
}
