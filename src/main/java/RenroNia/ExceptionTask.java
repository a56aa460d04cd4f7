/*
 * Forwards an exception to the remover's callback as a failure when this Runnable is executed.
 */
package RenroNia;

public final class ExceptionTask implements Runnable {

    public final PluginRemover remover;
    public final Exception err;

    public ExceptionTask(PluginRemover remover, Exception err) {
        this.remover = remover;
        this.err = err;
    }

    @Override
    public void run() {
        remover.callback.onFailure(err);
    }
}
