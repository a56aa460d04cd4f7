/*
 * Tells the install listener held by CoreInstallTask that installation has started, whenever this
 * Runnable is executed.
 */
package RenroNia;

public final class InstallStartTask implements Runnable {

    public final CoreInstallTask installCallbacks;

    public InstallStartTask(CoreInstallTask installCallbacks) {
        this.installCallbacks = installCallbacks;
    }

    @Override
    public void run() {
        installCallbacks.listener.onInstallStart();
    }
}
