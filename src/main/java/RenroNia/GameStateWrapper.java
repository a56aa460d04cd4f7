/*
 * Wraps a GameStateSource so that nearly every call passes straight to the delegate, while game
 * start options are completed and checked first and state changes are watched to keep play
 * records. setGameStartOptions fills in the package root path and four per-user directories. Each
 * one comes from the caller's bundle, then from initialOptions or the path and info stores, and
 * must exist on disk before the finished bundle goes to the delegate and the game id is recorded
 * as pending. The constructor subscribes the wrapper to the delegate's state changes. Later,
 * onStateChanged reacts to a move from state 1 to 2 by updating the stored play count and last
 * play time and promoting the pending id and root path to the running fields. A move from 1 to 0
 * clears all three fields. setGameStartOptions must therefore succeed before that transition, or
 * the record is written with a null game id.
 */
package RenroNia;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import global.runtime.AudioSessionApi;
import global.runtime.GameManager;
import global.runtime.GameStateSource;
import global.runtime.MediaPlayerHandle;

import impl.SubpackageResolver;

import util.RtLog;

import java.io.File;

public final class GameStateWrapper implements GameStateSource, GameStateSource.StateListener {
    private static final String TAG = "rt_game_handle";
    private static final String KEY_GAME_ROOT_PATH = "rt_package_content_path";
    private static final String KEY_GAME_USER_ID = "rt_game_user_id";
    private static final String KEY_USER_GAME_DATA_PATH = "rt_user_game_data_path";
    private static final String KEY_USER_GAME_CACHE_PATH = "rt_user_game_cache_path";
    private static final String KEY_USER_GAME_TEMP_PATH = "rt_user_game_temp_path";
    private static final String KEY_USER_GAME_LOCAL_STORAGE_PATH = "rt_user_game_local_storage_path";
    private static final String KEY_USER_GAME_PLAYED = "rt_user_game_played";
    private static final String KEY_USER_GAME_LAST_PLAY_TIME = "rt_user_game_last_play_time";
    private static final String KEY_USER_ID = "rt_user_id";

    /**
     * Receives every call not handled here. It is also the source of the state callbacks that
     * onStateChanged reacts to.
     */
    public final GameStateSource delegate;
    /**
     * Holds the bundle from the latest setGameStartOptions call, or a new one if that was null,
     * after resolved paths are written into it. onStateChanged reads the user id and root path
     * back from it.
     */
    public Bundle options;
    /**
     * Holds fallback values used when options lacks the user id or root path. A root path here
     * skips the package lookup, and it is not copied into options.
     */
    public final Bundle initialOptions;
    public final PackageServiceImpl pathProvider;
    public final GameManager gameInfoStore;
    /**
     * Set only after every path check has passed. It becomes runningGameId on the 1-to-2
     * transition and is cleared on 1-to-0.
     */
    public String pendingGameId;
    public String runningGameId;
    public String runningPackagePath;

    public GameStateWrapper(GameStateSource delegate, Bundle initialOptions, PackageServiceImpl pathProvider, GameManager gameInfoStore) {
        this.delegate = delegate;
        // Subscribing here, before any start call, is what lets onStateChanged see the transitions
        // of the wrapped source.
        delegate.setGameStateListener(this);
        this.initialOptions = initialOptions;
        this.pathProvider = pathProvider;
        this.gameInfoStore = gameInfoStore;
    }

    @Override
    public boolean setGameStartOptions(String gameId, Bundle options) {
        // A null bundle is replaced so paths can be stored. A non-null caller bundle is filled in
        // directly, so the caller sees the added keys.
        if (options == null) {
            options = new Bundle();
        }
        this.options = options;
        // The package is looked up only when neither bundle names a root path. A null result or a
        // path missing on disk refuses the start.
        if (!options.containsKey(KEY_GAME_ROOT_PATH) && !initialOptions.containsKey(KEY_GAME_ROOT_PATH)) {
            String path = pathProvider.getPackagePath(gameId);
            if (path == null) {
                String msg = "game is damaged, id: " + gameId;
                RtLog.log(5, TAG, msg);
                Log.e(TAG, msg);
                return false;
            }
            if (!new File(path).exists()) {
                RtLog.log(5, TAG, "appPath is not exist");
                Log.e(TAG, "appPath is not exist");
                return false;
            }
            this.options.putString(KEY_GAME_ROOT_PATH, path);
        }

        // The caller's user id wins unless it is null or empty. Only a null from both bundles
        // refuses the start, so an empty id found in initialOptions is still used.
        String userId = null;
        Bundle currentOptions = this.options;
        if (currentOptions != null) {
            userId = currentOptions.getString(KEY_GAME_USER_ID);
        }
        if (TextUtils.isEmpty(userId)) {
            userId = initialOptions != null ? initialOptions.getString(KEY_GAME_USER_ID) : null;
        }
        if (userId == null) {
            RtLog.log(5, TAG, "KEY_GAME_USER_ID not set");
            Log.e(TAG, "KEY_GAME_USER_ID not set");
            return false;
        }
        // The store supplies the default data, cache, temp and local-storage paths for this user
        // and game. Null means the game has no data area, and the start is refused.
        Bundle paths = gameInfoStore.getGameDataPaths(userId, gameId);
        if (paths == null) {
            RtLog.log(5, TAG, "game data path not exist");
            Log.e(TAG, "game data path not exist");
            return false;
        }

        // All four paths follow one rule. A value already in options overrides the store's
        // default, the path must exist on disk, and it is written back so the delegate receives
        // the full set.
        String dataPath = options.getString(KEY_USER_GAME_DATA_PATH);
        if (dataPath == null) {
            dataPath = paths.getString(KEY_USER_GAME_DATA_PATH);
        }
        if (!new File(dataPath).exists()) {
            String msg = "game data path not exist " + dataPath;
            RtLog.log(5, TAG, msg);
            Log.e(TAG, msg);
            return false;
        }
        this.options.putString(KEY_USER_GAME_DATA_PATH, dataPath);

        dataPath = options.getString(KEY_USER_GAME_CACHE_PATH);
        if (dataPath == null) {
            dataPath = paths.getString(KEY_USER_GAME_CACHE_PATH);
        }
        if (!new File(dataPath).exists()) {
            String msg = "game cache path not exist " + dataPath;
            RtLog.log(5, TAG, msg);
            Log.e(TAG, msg);
            return false;
        }
        this.options.putString(KEY_USER_GAME_CACHE_PATH, dataPath);

        dataPath = options.getString(KEY_USER_GAME_TEMP_PATH);
        if (dataPath == null) {
            dataPath = paths.getString(KEY_USER_GAME_TEMP_PATH);
        }
        if (!new File(dataPath).exists()) {
            String msg = "temp path not exist " + dataPath;
            RtLog.log(5, TAG, msg);
            Log.e(TAG, msg);
            return false;
        }
        this.options.putString(KEY_USER_GAME_TEMP_PATH, dataPath);

        dataPath = options.getString(KEY_USER_GAME_LOCAL_STORAGE_PATH);
        if (dataPath == null) {
            dataPath = paths.getString(KEY_USER_GAME_LOCAL_STORAGE_PATH);
        }
        if (!new File(dataPath).exists()) {
            String msg = "localStoragePath path not exist " + dataPath;
            RtLog.log(5, TAG, msg);
            Log.e(TAG, msg);
            return false;
        }
        this.options.putString(KEY_USER_GAME_LOCAL_STORAGE_PATH, dataPath);

        // Recorded only after every check passed, so a refused start leaves the earlier pending id
        // in place. The delegate's own result is returned unchanged.
        pendingGameId = gameId;
        return delegate.setGameStartOptions(gameId, this.options);
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // On the 1-to-2 transition the play record is rewritten with the same user id fallback as
        // at start. For example, a stored played count of 3 becomes 4, alongside the current time
        // and the user id. With no stored info the count starts from 0, so the first play records
        // 1.
        if (oldState == 1 && newState == 2) {
            String userId = null;
            Bundle currentOptions = options;
            if (currentOptions != null) {
                userId = currentOptions.getString(KEY_GAME_USER_ID);
            }
            if (TextUtils.isEmpty(userId)) {
                userId = initialOptions != null ? initialOptions.getString(KEY_GAME_USER_ID) : null;
            }

            Bundle info = gameInfoStore.getGameInfo(userId, pendingGameId);
            int played = info == null ? 0 : info.getInt(KEY_USER_GAME_PLAYED);
            // Only these three keys go to setGameInfo; any other keys in the bundle that was read
            // are not carried over.
            info = new Bundle();
            info.putLong(KEY_USER_GAME_LAST_PLAY_TIME, System.currentTimeMillis());
            info.putInt(KEY_USER_GAME_PLAYED, played + 1);
            info.putString(KEY_USER_ID, userId);
            gameInfoStore.setGameInfo(userId, pendingGameId, info);

            runningGameId = pendingGameId;

            // The root path uses the same precedence as setGameStartOptions: options first, then
            // initialOptions when it is empty there.
            String path = null;
            if (options != null) {
                path = options.getString(KEY_GAME_ROOT_PATH);
            }
            if (TextUtils.isEmpty(path)) {
                path = initialOptions != null ? initialOptions.getString(KEY_GAME_ROOT_PATH) : null;
            }
            runningPackagePath = path;
        } else if (oldState == 1 && newState == 0) {
            pendingGameId = null;
            runningGameId = null;
            runningPackagePath = null;
        }
    }

    @Override
    public void preStateChange(int oldState, int newState) {
    }

    @Override
    public void onFailure(int stage, int code, Throwable throwable) {
    }

    @Override
    public AudioSessionApi getGameAudioSession() {
        return delegate.getGameAudioSession();
    }

    @Override
    public int getGameState() {
        return delegate.getGameState();
    }

    @Override
    public void setGameDrawFrameListener(GameStateSource.DrawFrameListener listener) {
        delegate.setGameDrawFrameListener(listener);
    }

    @Override
    public void runScript(String script, GameStateSource.ScriptCallback callback) {
        delegate.runScript(script, callback);
    }

    @Override
    public void setGameLoadSubpackageListener(GameStateSource.SubpackageLoadListener listener) {
        // A null listener clears the delegate's listener directly. Any other listener is wrapped
        // in a SubpackageResolver that is also given this wrapper.
        if (listener == null) {
            delegate.setGameLoadSubpackageListener(null);
            return;
        }
        delegate.setGameLoadSubpackageListener(new SubpackageResolver(this, listener));
    }

    @Override
    public void setGameScreenStateChangeListener(GameStateSource.BrightnessListener listener) {
        delegate.setGameScreenStateChangeListener(listener);
    }

    @Override
    public void create() {
        delegate.create();
    }

    @Override
    public void start(String path) {
        delegate.start(path);
    }

    @Override
    public void play() {
        delegate.play();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void stop(String action) {
        delegate.stop(action);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void setGameStateListener(GameStateSource.StateListener listener) {
        delegate.setGameStateListener(listener);
    }

    @Override
    public View getGameView() {
        return delegate.getGameView();
    }

    @Override
    public void setGameQueryClipboardListener(GameStateSource.ClipboardQueryListener listener) {
        delegate.setGameQueryClipboardListener(listener);
    }

    @Override
    public void setGameFatalErrorListener(GameStateSource.FatalErrorListener listener) {
        delegate.setGameFatalErrorListener(listener);
    }

    @Override
    public void setGameQueryExitListener(GameStateSource.QueryExitListener listener) {
        delegate.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(GameStateSource.PermissionQueryHandler listener) {
        delegate.setGameQueryPermissionListener(listener);
    }

    @Override
    public void setGameQuerySystemPermissionListener(GameStateSource.PermissionListener listener) {
        delegate.setGameQuerySystemPermissionListener(listener);
    }

    @Override
    public void setCustomCommandListener(GameStateSource.CustomCommandListener listener) {
        delegate.setCustomCommandListener(listener);
    }

    @Override
    public boolean registerExtendedClient(String name, Object client) {
        return delegate.registerExtendedClient(name, client);
    }

    @Override
    public Bundle getDebuggableState() {
        return delegate.getDebuggableState();
    }

    @Override
    public MediaPlayerHandle getMediaPlayerHandle(long format) {
        // A delegate built without this method raises AbstractMethodError when it is called. That
        // error is turned into UnsupportedOperationException, so callers receive an ordinary
        // runtime exception.
        try {
            return delegate.getMediaPlayerHandle(format);
        } catch (AbstractMethodError e) {
            throw new UnsupportedOperationException("since core2.4.0");
        }
    }

    @Override
    public void setMediaPlayerCreatedListener(GameStateSource.MediaPlayerCreatedListener listener) {
        // Same conversion as getMediaPlayerHandle, for delegates that lack this method.
        try {
            delegate.setMediaPlayerCreatedListener(listener);
        } catch (AbstractMethodError e) {
            throw new UnsupportedOperationException("since core2.4.0");
        }
    }

}
