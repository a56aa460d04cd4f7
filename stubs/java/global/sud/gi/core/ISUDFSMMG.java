/* Stand-in for the GI host framework (not available here): the host's listener for what a mini-game reports. */
package global.sud.gi.core;

public interface ISUDFSMMG {
    void onGameStateChange(ISUDFSMStateHandle handle, String state, String dataJson);

    void onPlayerStateChange(ISUDFSMStateHandle handle, String userId, String state, String dataJson);

    void onGameDestroyed();
}
