/*
 * Passes one progress value to the install listener. Each report needs its own task, because the
 * value is fixed at construction.
 */
package RenroNia;

public final class InstallProgressTask implements Runnable {

    public final CoreInstallTask callbacks;
    public final float progress;

    public InstallProgressTask(CoreInstallTask callbacks, float progress) {
        this.callbacks = callbacks;
        this.progress = progress;
    }

    @Override
    public void run() {
        callbacks.listener.onInstallProgress(progress);
    }
}
