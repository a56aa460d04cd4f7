/*
 * Links one GameInstance to the host. It keeps the host's mini-game listener, the script code of
 * the last updateCode, the last "game" state JSON per state name and "player" state JSON per user
 * and state name, the states notified to the game, and the host's own handlers per state name.
 * handleCommand caches a state the game reports and passes it to the host's listener, which
 * replies through the handle it is given.
 */
package bridge;

import gameapp.StateHandler;

import global.sud.gi.core.ISUDFSMMG;
import global.sud.gi.core.ISUDFSMStateHandle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import result.ResultBuilder;

public final class GameBridgeImpl implements GameBridge {
    public final WeakReference<ISUDFSMMG> fsmMGRef;
    public String scriptCode;
    public final Map<String, String> gameStates = new HashMap<>();
    public final Map<String, Map<String, String>> playerStates = new HashMap<>();
    public final Map<String, String> notifiedStates = new HashMap<>();
    public final Map<String, StateHandler> commandHandlers = new HashMap<>();

    public GameBridgeImpl(ISUDFSMMG fsmMG) {
        this.fsmMGRef = new WeakReference<>(fsmMG);
    }

    /** cmd is "game" or "player"; for "player", param is the user id. */
    public void handleCommand(String cmd, String param, String state, String dataJson, ISUDFSMStateHandle handle) {
        if (cmd.equals("game")) {
            gameStates.put(state, dataJson);
        } else {
            Map<String, String> states = playerStates.get(param);
            if (states == null) {
                states = new HashMap<>();
                playerStates.put(param, states);
            }
            states.put(state, dataJson);
        }
        ISUDFSMMG fsmMG = fsmMGRef.get();
        if (fsmMG == null) {
            handle.failure(ResultBuilder.failure("fsmMG is null"));
        } else if (cmd.equals("game")) {
            fsmMG.onGameStateChange(handle, state, dataJson);
        } else {
            fsmMG.onPlayerStateChange(handle, param, state, dataJson);
        }
    }
}
