/*
 * Deletes a plugin's detail JSON and then its package file on a worker thread. The outcome is
 * posted to the handler as a small reporter runnable, and each reporter calls
 * UninstallNotifier.notifyUninstall with the package file.
 */
package RenroNia;

import android.os.Handler;

import java.io.File;

import util.FileUtils;

public final class UninstallTask implements Runnable {
    public final UninstallNotifier helper;
    public final Handler handler;
    public final File packageFile;
    public final File detailFile;


    public UninstallTask(Handler handler, File packageFile, File detailFile, UninstallNotifier helper) {
        this.handler = handler;
        this.packageFile = packageFile;
        this.detailFile = detailFile;
        this.helper = helper;
    }

    @Override
    public void run() {
        packageFile.getAbsolutePath();

        // If the detail file exists but can't be deleted, the package file is not touched. The
        // result then depends only on whether that file exists: present means failure, absent
        // means success.
        if (detailFile.exists() && !FileUtils.delete(detailFile)) {
            if (packageFile.exists()) {
                this.handler.post(new UninstallFailureReporter(this));
                return;
            } else {
                this.handler.post(new UninstallSuccessReporter(this));
                return;
            }
        }

        // At this point the detail file is gone; a missing package file is reported through
        // UninstallNotInstalledNotifier, which also passes no error.
        if (packageFile.exists()) {
            boolean deleted = FileUtils.delete(packageFile);
            if (deleted) {
                this.handler.post(new UninstallSuccessCallback(this));
            } else {
                this.handler.post(new UninstallFailureCallback(this));
            }
        } else {
            this.handler.post(new UninstallNotInstalledNotifier(this));
        }
    }
}
