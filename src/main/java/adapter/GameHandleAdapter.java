/*
 * The inner game handle (global.runtime.GameStateSource, i.e. RenroNia.GameStateWrapper) as the
 * SDK's SUDRTGameHandle. Listeners pass straight through; a subpackage request's callback is
 * handed to the host as a GameLoadSubpackageHandle.
 */
package adapter;

import android.os.Bundle;
import android.view.View;

import global.runtime.GameStateSource;
import global.sud.op.runtime.core.SUDRTGameAudioSession;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.SUDRTGameMediaPlayerHandle;

public final class GameHandleAdapter implements SUDRTGameHandle {
    /**
     * GameHandleCreateListener casts the handle back to this class and uses this field directly to
     * set the inner custom command listener.
     */
    public final GameStateSource delegate;

    public GameHandleAdapter(GameStateSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean setGameStartOptions(String gameId, Bundle options) {
        return delegate.setGameStartOptions(gameId, options);
    }

    /**
     * The lifecycle calls from here on forward one to one; no ordering between create, start,
     * play, pause, stop and destroy is checked here.
     */
    @Override
    public void create() {
        delegate.create();
    }

    @Override
    public void start(String scene) {
        delegate.start(scene);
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
    public void stop(String reason) {
        delegate.stop(reason);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public int getGameState() {
        return delegate.getGameState();
    }

    @Override
    public View getGameView() {
        // May return null; GameHandleCreateListener checks for that before adding the view to its
        // container.
        return delegate.getGameView();
    }

    @Override
    public SUDRTGameAudioSession getGameAudioSession() {
        return delegate.getGameAudioSession();
    }

    @Override
    public SUDRTGameMediaPlayerHandle getMediaPlayerHandle(long playerId) {
        return delegate.getMediaPlayerHandle(playerId);
    }

    @Override
    public void registerExtendedClient(String namespace, Object client) {
        delegate.registerExtendedClient(namespace, client);
    }

    @Override
    public void setGameStateListener(GameStateChangeListener listener) {
        // The listener is passed without wrapping, so GameHandleListener receives the inner
        // handle's from/to state codes directly.
        delegate.setGameStateListener(listener);
    }

    @Override
    public void setGameScreenStateChangeListener(GameScreenStateChangeListener listener) {
        delegate.setGameScreenStateChangeListener(listener);
    }

    @Override
    public void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener) {
        delegate.setMediaPlayerCreatedListener(listener);
    }

    @Override
    public void setGameFatalErrorListener(GameFatalErrorListener listener) {
        delegate.setGameFatalErrorListener(listener);
    }

    @Override
    public void setGameQueryExitListener(GameQueryExitListener listener) {
        delegate.setGameQueryExitListener(listener);
    }

    @Override
    public void setGameQueryPermissionListener(GameQueryPermissionListener listener) {
        delegate.setGameQueryPermissionListener(listener);
    }

    @Override
    public void setGameQuerySystemPermissionListener(GameQuerySystemPermissionListener listener) {
        delegate.setGameQuerySystemPermissionListener(listener);
    }

    @Override
    public void setGameQueryClipboardListener(GameQueryClipboardListener listener) {
        delegate.setGameQueryClipboardListener(listener);
    }

    @Override
    public void setGameLoadSubpackageListener(final GameLoadSubpackageListener listener) {
        // A null listener clears the inner one instead of being wrapped, since a wrapper around
        // null would throw on the first subpackage request.
        if (listener == null) {
            delegate.setGameLoadSubpackageListener(null);
            return;
        }
        // Each subpackage request gets its own new GameLoadSubpackageHandle bound to that
        // request's inner callback, so the host answers every request through a separate handle.
        delegate.setGameLoadSubpackageListener(new GameStateSource.SubpackageLoadListener() {
            @Override
            public void onLoadSubpackage(final GameStateSource.SubpackageCallback callback, String path, String version) {
                // success, failure and progress are forwarded with their arguments unchanged; path
                // and version reach the host as the inner handle gave them.
                listener.onLoadSubpackage(new GameLoadSubpackageHandle() {
                    @Override
                    public void success(String result) {
                        callback.success(result);
                    }

                    @Override
                    public void failure(String reason) {
                        callback.failure(reason);
                    }

                    @Override
                    public void progress(long current, long total) {
                        // current and total are passed as given; no ratio or bounds check is
                        // applied here.
                        callback.progress(current, total);
                    }
                }, path, version);
            }
        });
    }

    @Override
    public void setGameDrawFrameListener(GameDrawFrameListener listener) {
        delegate.setGameDrawFrameListener(listener);
    }
}
