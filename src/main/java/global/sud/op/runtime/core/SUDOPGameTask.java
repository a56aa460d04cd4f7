/*
 * A game start in progress, as SUDOP.startGame* returns it.
 */
package global.sud.op.runtime.core;

public interface SUDOPGameTask {
    /** Stops the start and destroys the game it created; a second call does nothing. */
    void destroy();
}
