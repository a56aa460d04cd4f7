/*
 * The start's listener on the game's view, which the game handle wrapper keeps.
 */
package startgame;

public final class GameViewListener {
    public final GameHandleCreateHandler handler;

    public GameViewListener(GameHandleCreateHandler handler) {
        this.handler = handler;
    }
}
