/*
 * Calls GameRemoveTask.removeTask with the task and its self field first, then passes the stored
 * error to the task callback's onFailure.
 */
package impl;

public final class FailureNotifier implements Runnable {

    public final Throwable error;

    public final GameRemoveTask owner;

    public FailureNotifier(GameRemoveTask owner, Throwable error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        GameRemoveTask.removeTask(owner, owner.self);
        owner.callback.onFailure(error);
    }

}
