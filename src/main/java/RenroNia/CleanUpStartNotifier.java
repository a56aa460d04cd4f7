/*
 * Calls onCleanUpStart on the callback held by its ScanTask when run.
 */
package RenroNia;

import core.ScanTask;

public final class CleanUpStartNotifier implements Runnable {
    public final ScanTask owner;

    public CleanUpStartNotifier(ScanTask packageCleaner) {
        this.owner = packageCleaner;
    }

    @Override
    public final void run() {
        this.owner.callback.onCleanUpStart();
    }
}
