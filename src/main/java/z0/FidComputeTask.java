/*
 * Runnable that builds the owner's FidInfo, computes the file's MD5-type fid from its absolute
 * path, then posts both to the UI thread in a FidResultRunnable.
 */
package z0;

import global.sud.base.utils.FidUtils;
import global.sud.gi.base.ThreadUtils;
import global.sud.op.runtime.core.model.FIDType;

import java.io.File;

public final class FidComputeTask implements Runnable {


    public final File file;
    public final GameLoader owner;


    public FidComputeTask(GameLoader owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        FidInfo result = GameLoader.buildManifest(owner);
        final String fid = FidUtils.getFid(file.getAbsolutePath(), FIDType.MD5);
        ThreadUtils.postUITask(new FidResultRunnable(this, fid, result));
    }

}
