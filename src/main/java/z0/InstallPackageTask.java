/*
 * Runs on the UI thread once a fid is known. It records the fid on the GamePackageTask, builds a
 * bundle with the package path and game id, and queues an InstallRequest on the shared
 * PackageInstaller with a GamePackageInstallListener for the owner. Queuing and the call to
 * installNext happen under the installer's lock, the same lock finishTask uses.
 */
package z0;

import android.os.Bundle;

import global.sud.gi.asr.base.LogHelper;

import loader.GamePackageTask;

public final class InstallPackageTask implements Runnable {
   public final FidTask fidTask;
   public final String fid;

   public InstallPackageTask(FidTask fidTask, String fid) {
      this.fidTask = fidTask;
      this.fid = fid;
   }

   @Override
   public final void run() {
      FidTask task = this.fidTask;
      GamePackageTask owner = task.owner;
      String packagePath = task.source;
      LogHelper.log("installPackage:", packagePath, "SudRuntime2PkgTask");
      // The fid is stored on the owner before the install is queued and started.
      owner.fid = this.fid;
      Bundle bundle = new Bundle();
      bundle.putString("rt_package_content_path", packagePath);
      bundle.putString("rt_package_game_id", owner.gameId);
      PackageInstaller installer = InstallerHolder.installer;
      GamePackageInstallListener callback = new GamePackageInstallListener(owner);
      synchronized (installer) {
         InstallRequest request = new InstallRequest(installer, bundle, callback);
         installer.queue.add(request);
         installer.installNext();
      }
   }
}
