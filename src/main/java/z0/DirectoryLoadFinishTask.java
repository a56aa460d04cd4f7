/*
 * Finishes a directory package with an identifier file on the UI thread: keeps the identifier's
 * fid on the owning GamePackageTask, stores its load info (load type 4, the manifest
 * as extra) and reports success; the gameId fills both gameId and packageId.
 */
package z0;

import core.SudCore;
import entity.GameLoadInfo;
import loader.GamePackageTask;
import loader.ManifestInfo;

public final class DirectoryLoadFinishTask implements Runnable {
    public final FidComputeTask host;
    public final String fid;
    public final ManifestInfo info;

    public DirectoryLoadFinishTask(FidComputeTask host, String fid, ManifestInfo info) {
        this.host = host;
        this.fid = fid;
        this.info = info;
    }

    @Override
    public void run() {
        GameLoadInfo loadInfo = new GameLoadInfo();
        GamePackageTask owner = host.owner;
        String gameId = owner.gameId;
        loadInfo.gameId = gameId;
        loadInfo.packageId = gameId;
        loadInfo.version = owner.version;
        loadInfo.localPath = owner.path;
        owner.fid = fid;
        loadInfo.loadType = 4;
        loadInfo.extra = info.json;
        SudCore.putLoadInfo(gameId, loadInfo);
        // Success is reported after the load info is stored.
        host.owner.notifySuccess();
    }
}
