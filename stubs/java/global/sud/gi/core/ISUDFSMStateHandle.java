/* Stand-in for the GI host framework (not available here): the reply to one state the game reported. */
package global.sud.gi.core;

public interface ISUDFSMStateHandle {
    void success(String dataJson);

    void failure(String dataJson);
}
