package RenroNia;

public final class InstallFailureTask implements Runnable {
    public final CoreInstallTask installer;
    public final Exception error;

    public InstallFailureTask(CoreInstallTask installer, Exception error){
        this.installer = installer;
        this.error = error;
    }

    @Override
    public final void run() {
        this.installer.listener.onInstallFailure(this.error);
    }
}
