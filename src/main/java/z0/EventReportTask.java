/*
 * Finishes a directory package with an identifier file on the UI thread: keeps the identifier's
 * fid (eventName) on the owning GamePackageTask, stores its load info (load type 4, the manifest
 * as extra) and reports success; the gameId fills both gameId and packageId.
 */
package z0;

import core.SudCore;
import entity.GameLoadInfo;
import loader.GamePackageTask;
import loader.ManifestInfo;

public final class EventReportTask implements Runnable {
    public final FidComputeTask host;
    public final String eventName;
    public final ManifestInfo info;

    public EventReportTask(FidComputeTask host, String eventName, ManifestInfo info) {
        this.host = host;
        this.eventName = eventName;
        this.info = info;
    }

    @Override
    public void run() {
        GameLoadInfo eventRecord = new GameLoadInfo();
        GamePackageTask owner = host.owner;
        String gameId = owner.gameId;
        eventRecord.gameId = gameId;
        eventRecord.packageId = gameId;
        eventRecord.version = owner.version;
        eventRecord.localPath = owner.path;
        owner.fid = eventName;
        eventRecord.loadType = 4;
        eventRecord.extra = info.json;
        SudCore.putLoadInfo(gameId, eventRecord);
        // Success is reported after the load info is stored.
        host.owner.notifySuccess();
    }
}
