/* Stand-in for the GI host framework (not available here): the base of a game-app plug-in; the host drives the game through these methods. */
package gameapp;

import android.view.View;

import global.sud.gi.core.GameInfo;
import global.sud.gi.core.ISUDListenerNotifyStateChange;

import java.nio.ByteBuffer;

public abstract class AbstractGameApp {
    public abstract View getGameView();

    public abstract void pushAudio(ByteBuffer data, int length);

    public abstract boolean destroyMG();

    public abstract void commonGameReload(GameInfo newGameInfo, String newScriptContent);

    public abstract void updateCode(String scriptContent, ISUDListenerNotifyStateChange callback);

    public abstract String getGameState(String reserve);

    public abstract String getPlayerState(String userId, String reserve);

    public abstract void notifyStateChange(String state, String dataJson, ISUDListenerNotifyStateChange callback);

    public abstract void reloadMG();

    public abstract void startMG();

    public abstract void playMG();

    public abstract void pauseMG();

    public abstract void stopMG();

    public abstract void setStateListener(GameStateListener listener);

    public abstract void startGame();
}
