/*
 * Tells a game package install's listener that the install has started.
 */
package RenroNia;

public final class InstallStartNotifier implements Runnable {
    public final PluginTask task;

    public InstallStartNotifier(PluginTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onInstallStart();
    }
}
