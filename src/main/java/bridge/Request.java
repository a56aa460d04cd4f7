/*
 * One custom command from the game, as its handlers see it: the engine's callback for its result.
 */
package bridge;

import global.runtime.GameStateSource;

public final class Request {
    public final GameStateSource.ResultCallback callback;

    public Request(GameStateSource.ResultCallback callback) {
        this.callback = callback;
    }
}
