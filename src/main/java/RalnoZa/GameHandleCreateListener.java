/*
 * Receives the game handle GameInstance.startGame asked for. It stores the handle, registers the
 * state, fatal-error and custom-command listeners, puts the game view into the container, takes
 * audio focus unless the host's config disables it, clears starting and takes the first step
 * toward targetState.
 */
package RalnoZa;

import adapter.GameHandleAdapter;

import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameHandle;

public final class GameHandleCreateListener implements SUDRT.GameHandleCreateListener {
    public final GameInstance gi;

    public GameHandleCreateListener(GameInstance gi) {
        this.gi = gi;
    }

    @Override
    public void onSuccess(SUDRTGameHandle handle) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "createGameHandle success");
        gi.starting = false;
        gi.gameHandle = handle;
        handle.setGameStateListener(gi.gameCallback);
        handle.setGameFatalErrorListener(gi.hostCallback);
        ((GameHandleAdapter) handle).delegate.setCustomCommandListener(new CustomCommandHandler(gi));
        View view = handle.getGameView();
        if (view != null) {
            gi.container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!gi.disableAudioFocus) {
            gi.audioFocusListener = new AudioFocusListener();
            gi.audioManager.requestAudioFocus(gi.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        gi.changeGameState(gi.targetState);
    }

    @Override
    public void onFailure(Throwable error) {
        LogUtils.file("CocosRealSudFSTAPPImpl", "createGameHandle fail:" + LogUtils.getErrorInfo(error));
        SudLogger.e(GameInstance.TAG, "createGameHandle fail:" + error);
        gi.starting = false;
    }
}
