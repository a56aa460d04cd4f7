/* Stand-in for the GI host framework (not available here): told each time the plug-in's game reaches a state (0 none, 1 created, 2 loaded, 3 playing). */
package gameapp;

public interface GameStateListener {
    void onGameStateChanged(int fromState, int toState);
}
