/*
 * Hands the installer's bundle to the install manager's success notification when this Runnable is
 * executed.
 */
package RenroNia;

public final class InstallSuccessTask implements Runnable {

    public final PluginInstaller installer;

    public InstallSuccessTask(PluginInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void run() {
        installer.manager.notifyInstallSuccess(installer.bundle);
    }
}
