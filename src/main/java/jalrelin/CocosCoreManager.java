/*
 * Prepares and loads the Cocos runtime core. The constructor places tempDir under the app's files
 * directory, with the Cocos version as its last segment, and cacheDir under the app's cache
 * directory. copyAndPrepare copies cacheDir/dynamic_load/<version> into a freshly emptied tempDir.
 * loadCore starts runtime creation with a RuntimeCreateCallback; on success that callback starts
 * the core load, and the result reaches the caller's LoadCallback through JalreLinCallback. Only
 * CoreTask instances are accepted, and they are run through CoreTaskRunner.
 */
package jalrelin;

import android.content.Context;

import common.OperationResult;
import config.ManagerConfig;
import coremanager.BaseCoreManager;
import coremanager.TaskCallback;
import coreutil.CoreUtils;
import load.LoadCallback;

import runtime.bootstrap.RuntimeManager;

import util.FileUtils;

import java.io.File;

public class CocosCoreManager extends BaseCoreManager {
    public final Context appContext;

    public CocosCoreManager(Context context, ManagerConfig config) {
        super(config);
        this.appContext = context;

        tempDir = new File(context.getFilesDir(), "sud/op/rt/coretemp/".concat(CoreUtils.getCocosVersion())).getAbsolutePath();
        cacheDir = new File(context.getCacheDir(), "sud/op/rt/corecache").getAbsolutePath();
    }

    /**
     * Copies every entry of the source directory into the target directory,
     * stopping at the first entry whose copy fails.
     */
    public static OperationResult copyDirectory(File source, File target) {
        File[] files = source.listFiles();
        // listFiles gives null when the source is not a directory or cannot be listed; that case
        // and an empty directory both return code -10401, so an empty cache counts as a failed
        // copy.
        if (files == null || files.length == 0) {
            OperationResult error = new OperationResult();
            error.code = -10401;
            error.message = "The source directory when the copy runtime is empty";
            return error;
        }

        FileUtils.mkdirs(target);
        for (File file : files) {
            File destination = new File(target, file.getName());
            OperationResult result;
            if (file.isDirectory()) {
                result = copyDirectory(file, destination);
                // A nonzero code from a nested copy is returned at once, leaving the target partly
                // copied.
                if (result.code != 0) {
                    return result;
                }
                continue;
            }

            result = CoreUtils.copyFile(file.getAbsolutePath(), destination.getAbsolutePath());
            if (result.code != 0) {
                return result;
            }
        }

        OperationResult result = new OperationResult();
        result.code = 0;
        return result;
    }

    @Override
    public final boolean accepts(Object instance) {
        return instance instanceof CoreTask;
    }

    @Override
    public final void execute(long nativeRuntime, Object taskData, TaskCallback callback) {
        CoreTaskRunner.run((CoreTask) taskData);
    }

    @Override
    public final OperationResult copyAndPrepare() {
        // Deleting before recreating means tempDir holds only this copy, with no files left from
        // an earlier run.
        FileUtils.delete(new File(tempDir));
        FileUtils.mkdirs(new File(tempDir));

        String cocosVersion = CoreUtils.getCocosVersion();
        File source = new File(cacheDir, "dynamic_load" + File.separator + cocosVersion);
        File target = new File(tempDir);
        return copyDirectory(source, target);
    }

    @Override
    public final void loadCore(int bootMode, LoadCallback callback) {
        // bootMode is not used; wrapping the callback lets both runtime creation and core loading
        // report to it.
        RuntimeManager.createRuntime(appContext, null, new RuntimeCreateCallback(callback));
    }
}
