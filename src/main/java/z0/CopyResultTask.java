/*
 * Handles the asset copy outcome on the UI thread. On success it stores the copied file's path as
 * the GamePackageTask's local path, sets its load type to 3 and starts a FidTask on the shared
 * thread pool. On failure it reports code -1 through notifyFailure.
 */
package z0;

import loader.GamePackageTask;
import u.ThreadPools;

import java.io.File;

public final class CopyResultTask implements Runnable {
   public final File file;
   public final GamePackageTask owner;
   public final boolean success;

   public CopyResultTask(GamePackageTask owner, boolean success, File file) {
      this.owner = owner;
      this.success = success;
      this.file = file;
   }

   @Override
   public final void run() {
      if (this.success) {
         String path = this.file.getAbsolutePath();
         owner.localPath = path;
         owner.loadType = 3;
         ThreadPools.executor.execute(new FidTask(owner, path, true));
      } else {
         owner.notifyFailure(-1, "copyAssetsFile error");
      }
   }
}
