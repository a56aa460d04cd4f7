/*
 * Finishes a directory package with an identifier file on the UI thread: keeps the identifier's
 * fid, stores the load info (load type 4, the manifest as extra) and reports success.
 */
package z0;

import core.SudCore;
import entity.GameLoadInfo;
import loader.GamePackageTask;
import loader.ManifestInfo;

public final class FidResultRunnable implements Runnable {
    public final FidComputeTask task;
    public final String fid;
    public final ManifestInfo manifest;

    public FidResultRunnable(FidComputeTask task, String fid, ManifestInfo manifest) {
        this.task = task;
        this.fid = fid;
        this.manifest = manifest;
    }

    @Override
    public void run() {
        GamePackageTask owner = task.owner;
        owner.fid = fid;
        GameLoadInfo info = new GameLoadInfo();
        info.gameId = owner.gameId;
        info.packageId = owner.gameId;
        info.localPath = owner.path;
        info.version = owner.version;
        info.extra = manifest.json;
        info.loadType = 4;
        SudCore.putLoadInfo(owner.gameId, info);
        owner.notifySuccess();
    }
}
