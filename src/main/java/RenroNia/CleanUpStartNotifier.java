/*
 * Calls onCleanUpStart on the callback held by its PackageCleaner when run.
 */
package RenroNia;

public final class CleanUpStartNotifier implements Runnable {
    public final PackageCleaner owner;

    public CleanUpStartNotifier(PackageCleaner packageCleaner) {
        this.owner = packageCleaner;
    }

    @Override
    public final void run() {
        this.owner.callback.onCleanUpStart();
    }
}
