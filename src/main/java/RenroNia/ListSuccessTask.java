/*
 * Delivers a listed array of bundles to the holder's callback. The callback's onListSuccess runs
 * on whichever thread executes this Runnable.
 */
package RenroNia;

import android.os.Bundle;

/**
 * Callback notification task
 *
 */
public final class ListSuccessTask implements Runnable {

    public final ListHolder holder;
    public final Bundle[] bundles;

    public ListSuccessTask(ListHolder holder, Bundle[] bundles) {
        this.holder = holder;
        this.bundles = bundles;
    }

    @Override
    public void run() {
        holder.callback.onListSuccess(bundles);
    }
}
