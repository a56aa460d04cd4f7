/*
 * Forwards install events of one InstallRequest to that task's listener. On either final
 * outcome, after the listener has been called, it tells the PackageInstaller that the task is
 * finished.
 */
package z0;

import global.sud.op.runtime.core.SUDRTGamePackageManager;

public final class PackageInstallAdapter implements SUDRTGamePackageManager.PackageInstallListener {
    public final InstallRequest owner;

    public PackageInstallAdapter(InstallRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onInstallStart() {
        owner.listener.onInstallStart();
    }

    @Override
    public void onInstallProgress(float progress) {
        owner.listener.onInstallProgress(progress);
    }

    @Override
    public void onInstallSuccess() {
        owner.listener.onInstallSuccess();
        // Without this the queue would not hear that the task ended; the failure path does the
        // same below.
        PackageInstaller.finishTask(owner.installer, owner);
    }

    @Override
    public void onInstallFailure(Throwable exception) {
        owner.listener.onInstallFailure(exception);
        PackageInstaller.finishTask(owner.installer, owner);
    }
}
