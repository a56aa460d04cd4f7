/*
 * The one queue of game package loads (SUDRT.loadPackage queues its loads here).
 */
package pkg;

import z0.PendingTaskQueue;

public final class PkgManagerHolder {
    public static final PendingTaskQueue instance = new PendingTaskQueue();

    private PkgManagerHolder() {}
}
