/*
 * Calls UserRemoveTask.removeFinishedTask with the task and its self field first, then passes the stored
 * error to the task callback's onFailure.
 */
package impl;

import core.UserRemoveTask;

public final class FailureNotifier implements Runnable {

    public final Throwable error;

    public final UserRemoveTask owner;

    public FailureNotifier(UserRemoveTask owner, Throwable error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        UserRemoveTask.removeFinishedTask(owner, owner.self);
        owner.callback.onFailure(error);
    }

}
