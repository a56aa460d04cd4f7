/*
 * Forwards an exception to the remover's callback as a failure when this Runnable is executed.
 */
package RenroNia;

import core.ScanTask;

public final class ExceptionTask implements Runnable {

    public final ScanTask remover;
    public final Exception err;

    public ExceptionTask(ScanTask remover, Exception err) {
        this.remover = remover;
        this.err = err;
    }

    @Override
    public void run() {
        remover.callback.onFailure(err);
    }
}
