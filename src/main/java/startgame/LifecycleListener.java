/*
 * The start's lifecycle listener, which the game handle wrapper keeps.
 */
package startgame;

public final class LifecycleListener {
    public final StartGameTask task;

    public LifecycleListener(StartGameTask task) {
        this.task = task;
    }
}
