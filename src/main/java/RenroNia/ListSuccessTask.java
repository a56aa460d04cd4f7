/*
 * Delivers a listed array of bundles to the holder's callback. The callback's onListSuccess runs
 * on whichever thread executes this Runnable.
 */
package RenroNia;

import android.os.Bundle;

import impl.PackageScanner;

/**
 * Callback notification task
 *
 */
public final class ListSuccessTask implements Runnable {

    public final PackageScanner holder;
    public final Bundle[] bundles;

    public ListSuccessTask(PackageScanner holder, Bundle[] bundles) {
        this.holder = holder;
        this.bundles = bundles;
    }

    @Override
    public void run() {
        holder.holder.onListSuccess(bundles);
    }
}
