/*
 * Copies a game package from the app's assets into files/sud/op/rt/assets/pkg, then posts a
 * CopyResultTask to the UI thread with the outcome. The application, asset name, gameId and suffix
 * are all read from the owning GameInstaller.
 */
package z0;

import android.app.Application;
import android.content.Context;

import app.runtime.util.AssetUtils;
import app.runtime.util.FileUtils;
import app.runtime.util.HashUtils;
import global.sud.gi.base.ThreadUtils;
import global.sud.logger.LogUtils;

import java.io.File;

public final class AssetCopyTask implements Runnable {
   public final GameInstaller installer;

   public AssetCopyTask(GameInstaller installer) {
      this.installer = installer;
   }

   @Override
   public final void run() {
      GameInstaller owner = this.installer;
      Application application = owner.application;
      Context context = application;
      String assetName = owner.assetName;
      String dirPath = new File(context.getFilesDir(), "sud/op/rt/assets/pkg").getAbsolutePath();
      FileUtils.makeDirs(dirPath);
      // The output file name is HashUtils.hash of gameId, assetName and suffix joined with no
      // separator.
      File outFile = new File(dirPath, HashUtils.hash(owner.gameId + assetName + owner.suffix));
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
