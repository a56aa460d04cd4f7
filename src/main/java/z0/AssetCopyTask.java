/*
 * Copies a game package from the app's assets into files/sud/op/rt/assets/pkg, then posts a
 * CopyResultTask to the UI thread with the outcome. The application, asset name, gameId and suffix
 * are all read from the owning GamePackageTask.
 */
package z0;

import android.app.Application;

import app.runtime.util.AssetUtils;
import loader.GamePackageTask;
import util.FileUtils;
import util.HashUtils;
import global.sud.gi.base.ThreadUtils;
import global.sud.logger.LogUtils;

import java.io.File;

public final class AssetCopyTask implements Runnable {
   public final GamePackageTask installer;

   public AssetCopyTask(GamePackageTask installer) {
      this.installer = installer;
   }

   @Override
   public final void run() {
      GamePackageTask owner = this.installer;
      Application application = owner.app;
      String assetName = owner.path;
      String dirPath = new File(application.getFilesDir(), "sud/op/rt/assets/pkg").getAbsolutePath();
      FileUtils.mkdirs(new File(dirPath));
      // The output file name is HashUtils.hash of gameId, assetName and suffix joined with no
      // separator.
      File outFile = new File(dirPath, HashUtils.hash(owner.gameId + assetName + owner.version));
      boolean copied = AssetUtils.copyAssetToFile(application, assetName, outFile);
      StringBuilder message = new StringBuilder();
      message.append("copyAssetsToFile copyResult:");
      message.append(copied);
      message.append(" assetFile:");
      message.append(assetName);
      message.append(" outPath:");
      message.append(outFile);
      LogUtils.file("SudRuntime2PkgTask", message.toString());
      // The result goes back on the UI thread even when the copy failed; CopyResultTask then
      // chooses between installing and reporting failure.
      ThreadUtils.postUITask(new CopyResultTask(owner, copied, outFile));
   }
}
