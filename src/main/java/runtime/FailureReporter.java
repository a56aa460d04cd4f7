/*
 * A Runnable that, when run, passes the stored error to the worker callback's onRemoveFailure.
 */
package runtime;

public final class FailureReporter implements Runnable {
    public final Throwable error;
    public final RemovalWorker worker;
    public FailureReporter(RemovalWorker worker, Throwable e) {
        this.worker = worker;
        error = e;
    }
    @Override
    public void run() {
        worker.callback.onRemoveFailure(error);
    }
}
