/*
 * A Runnable that, when run, passes the stored error to the worker callback's onRemoveFailure.
 */
package runtime;

import impl.CoreRemoveTask;

public final class FailureReporter implements Runnable {
    public final Throwable error;
    public final CoreRemoveTask worker;
    public FailureReporter(CoreRemoveTask worker, Throwable e) {
        this.worker = worker;
        error = e;
    }
    @Override
    public void run() {
        worker.callback.onRemoveFailure(error);
    }
}
