/* Stand-in for the GI host framework (not available here): a host handler for the game's "game"/"player" commands of one state name. */
package gameapp;

import global.sud.gi.core.ISUDFSMStateHandle;

public interface StateHandler {
    void handle(String cmd, String param, String state, String dataJson, ISUDFSMStateHandle handle);
}
