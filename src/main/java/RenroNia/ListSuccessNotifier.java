/*
 * Posted when ListPackagesTask finishes its scan. It removes the task's key from both weak
 * registries, then hands the collected bundles, which may be an empty array, to onListSuccess.
 */
package RenroNia;

import android.os.Bundle;

public final class ListSuccessNotifier implements Runnable {
    public final ListPackagesTask task;
    public final Bundle[] results;

    public ListSuccessNotifier(ListPackagesTask listPackagesTask, Bundle[] bundleArr) {
        this.task = listPackagesTask;
        this.results = bundleArr;
    }

    @Override
    public void run() {
        // Clean up registry entries and notify success
        ListPackagesTask listTask = this.task;
        listTask.primaryRegistry.remove(listTask.key);
        ListPackagesTask listTask2 = this.task;
        listTask2.secondaryRegistry.remove(listTask2.key);
        this.task.listener.onListSuccess(this.results);
    }
}
