/*
 * A game as the host drives it: start options, lifecycle, its view, and the listeners the game
 * calls back. The listeners are the game handle's own (global.runtime.GameStateSource) under the
 * names the host uses.
 */
package global.sud.op.runtime.core;

import android.os.Bundle;
import android.view.View;

import global.runtime.GameStateSource;

/**
 * Its nested listener interfaces each rename a GameStateSource listener without adding methods, so
 * an implementation of one fits wherever the runtime expects the original.
 */
public interface SUDRTGameHandle {
    /**
     * The boolean lets a caller tell whether the options for that game id were accepted before
     * going on.
     */
    boolean setGameStartOptions(String gameId, Bundle options);

    void create();

    void start(String scene);

    void play();

    void pause();

    void stop(String reason);

    void destroy();

    int getGameState();

    View getGameView();

    SUDRTGameAudioSession getGameAudioSession();

    SUDRTGameMediaPlayerHandle getMediaPlayerHandle(long playerId);

    /**
     * Methods of the client marked with SUDSync or SUDASync become callable from scripts under
     * this namespace, and the SDK's own client goes in under "sud".
     */
    void registerExtendedClient(String namespace, Object client);

    void setGameStateListener(GameStateChangeListener listener);

    void setGameScreenStateChangeListener(GameScreenStateChangeListener listener);

    void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener);

    void setGameFatalErrorListener(GameFatalErrorListener listener);

    void setGameQueryExitListener(GameQueryExitListener listener);

    void setGameQueryPermissionListener(GameQueryPermissionListener listener);

    void setGameQuerySystemPermissionListener(GameQuerySystemPermissionListener listener);

    void setGameQueryClipboardListener(GameQueryClipboardListener listener);

    void setGameLoadSubpackageListener(GameLoadSubpackageListener listener);

    void setGameDrawFrameListener(GameDrawFrameListener listener);

    interface GameStateChangeListener extends GameStateSource.StateListener {
    }

    interface GameScreenStateChangeListener extends GameStateSource.BrightnessListener {
    }

    interface MediaPlayerCreatedListener extends GameStateSource.MediaPlayerCreatedListener {
    }

    interface GameFatalErrorListener extends GameStateSource.FatalErrorListener {
    }

    interface GameQueryExitListener extends GameStateSource.QueryExitListener {
    }

    interface GameQueryPermissionListener extends GameStateSource.PermissionQueryHandler {
    }

    interface GameQuerySystemPermissionListener extends GameStateSource.PermissionListener {
    }

    interface GameQueryClipboardListener extends GameStateSource.ClipboardQueryListener {
    }

    interface GameDrawFrameListener extends GameStateSource.DrawFrameListener {
    }

    /**
     * Called when the game needs a sub-package. name and root identify it, and the listener
     * answers through the handle instead of returning a value.
     */
    interface GameLoadSubpackageListener {
        void onLoadSubpackage(GameLoadSubpackageHandle handle, String name, String root);
    }

    /**
     * success hands back the path the sub-package was placed at, failure gives a reason, and
     * progress reports current out of total, so 30 of 120 means a quarter done.
     */
    interface GameLoadSubpackageHandle {
        void success(String path);

        void failure(String reason);

        void progress(long current, long total);
    }
}
