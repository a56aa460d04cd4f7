/*
 * Runs package installs one at a time. Tasks wait in a queue, installNext starts only the head
 * through the runtime's game package manager, and the installing flag blocks a second start.
 * finishTask clears the flag, drops the finished task and starts the next one, all under the
 * installer's lock. Callers add tasks while holding that same lock, as InstallPackageTask does.
 */
package z0;

import android.text.TextUtils;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import java.util.ArrayList;

import runtime.bootstrap.RuntimeManager;

public final class PackageInstaller {
   public boolean installing;
   public final ArrayList queue = new ArrayList();

   /**
    * Static so that a completion path can release the queue; ArrayList.remove(Object) matches by
    * equals, so a task that is not queued leaves the list unchanged.
    */
   public static void finishTask(PackageInstaller installer, InstallRequest task) {
      synchronized (installer) {
         installer.installing = false;
         installer.queue.remove(task);
         installer.installNext();
      }
   }

   // Installs the first queued task unless an install is already running.
   public final void installNext() {
      if (this.queue.size() != 0 && !this.installing) {
         this.installing = true;
         InstallRequest task = (InstallRequest) this.queue.get(0);
         LogUtils.file("SudRuntime2PkgInstallMgr", "_installCpk");
         SUDRT runtime = RuntimeManager.sudRuntime;
         if (runtime == null) {
            LogUtils.file("SudRuntime2PkgInstallMgr", "_installCpk 没有创建runtime");
            // Without a created runtime, the head task fails at once through its own listener and
            // leaves the queue, as a finished install does.
            task.listener.onInstallFailure(new RuntimeException("Please call createRuntime successfully first"));
            finishTask(this, task);
            return;
         }

         SUDRTGamePackageManager manager = (SUDRTGamePackageManager) runtime.getManager("rt_manager_game_package", null);
         String packagePath = task.bundle.getString("rt_package_content_path");
         String gameId = task.bundle.getString("rt_package_game_id");
         // Both the content path and the game id from the task bundle must be non-empty;
         // PackageInstallAdapter receives the task so the manager's result can be tied back to it.
         if (!TextUtils.isEmpty(packagePath) && !TextUtils.isEmpty(gameId)) {
            manager.installPackage(packagePath, gameId, new PackageInstallAdapter(task));
            return;
         }

         task.listener.onInstallFailure(new RuntimeException("packagePath And gameId cannot be empty"));
         finishTask(this, task);
      }
   }
}
