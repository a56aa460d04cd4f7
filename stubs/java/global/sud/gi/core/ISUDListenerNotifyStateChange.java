/* Stand-in for the GI host framework (not available here): the answer to a state the host notified the game of. */
package global.sud.gi.core;

public interface ISUDListenerNotifyStateChange {
    void onSuccess(String dataJson);

    void onFailure(int code, String message);
}
