/*
 * Runnable for a directory package with an identifier file: builds the owner's manifest, computes the file's MD5-type fid from its absolute
 * path, then posts both to the UI thread in an DirectoryLoadFinishTask.
 */
package z0;

import global.sud.base.utils.FidUtils;
import global.sud.gi.base.ThreadUtils;
import global.sud.op.runtime.core.model.FIDType;

import java.io.File;

import loader.GamePackageTask;
import loader.ManifestInfo;

public final class FidComputeTask implements Runnable {


    public final File file;
    public final GamePackageTask owner;


    public FidComputeTask(GamePackageTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        ManifestInfo result = GamePackageTask.buildManifest(owner);
        final String fid = FidUtils.getFid(file.getAbsolutePath(), FIDType.MD5);
        ThreadUtils.postUITask(new DirectoryLoadFinishTask(this, fid, result));
    }

}
