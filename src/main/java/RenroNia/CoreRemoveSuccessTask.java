/*
 * Calls the removal task's onRemoveSuccess callback on whichever thread runs this Runnable, such
 * as one it is posted to.
 */
package RenroNia;

import impl.CoreRemoveTask;

public final class CoreRemoveSuccessTask implements Runnable {

    public final CoreRemoveTask task;

    public CoreRemoveSuccessTask(CoreRemoveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onRemoveSuccess();
    }

}
