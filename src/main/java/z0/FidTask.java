/*
 * Computes the MD5-type fid of the package file at source, then posts an InstallPackageTask
 * carrying it to the UI thread; the boolean constructor argument is ignored.
 */
package z0;

import global.sud.base.utils.FidUtils;
import global.sud.gi.base.ThreadUtils;
import global.sud.op.runtime.core.model.FIDType;

import loader.GamePackageTask;

public final class FidTask implements Runnable {
   public final String source;
   public final GamePackageTask owner;

   public FidTask(GamePackageTask owner, String source, boolean flag) {
      this.owner = owner;
      this.source = source;
   }

   @Override
   public final void run() {
      ThreadUtils.postUITask(new InstallPackageTask(this, FidUtils.getFid(this.source, FIDType.MD5)));
   }
}
