/*
 * Posted when ListPackagesTask finishes its scan. It removes the task's key from both weak
 * registries, then hands the collected bundles, which may be an empty array, to onListSuccess.
 */
package RenroNia;

import android.os.Bundle;

public final class ListSuccessNotifier implements Runnable {
    public final ListPackagesTask task;
    public final Bundle[] results;

    public ListSuccessNotifier(ListPackagesTask listPackagesTask, Bundle[] results) {
        this.task = listPackagesTask;
        this.results = results;
    }

    @Override
    public void run() {
        // Clean up registry entries and notify success
        task.primaryRegistry.remove(task.key);
        task.secondaryRegistry.remove(task.key);
        this.task.listener.onListSuccess(this.results);
    }
}
