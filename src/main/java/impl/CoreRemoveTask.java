/*
 * Deletes one child directory under a parent directory on whichever thread runs it, then reports
 * the outcome by posting CoreRemoveSuccessTask or FailureReporter to the main looper. When
 * checkLinks is set on API 21 or later, it also deletes the entries gathered from the parent
 * directory. It keeps any entry that is the exact target of a symbolic link found in a sibling
 * directory. Only the first failure is reported, and every later step is skipped.
 */
package impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.text.TextUtils;

import RenroNia.CoreRemoveSuccessTask;
import global.runtime.CoreManager;
import runtime.FailureReporter;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class CoreRemoveTask implements Runnable {

    public final CoreManager.RemoveCallback callback;

    public final String parentDir;

    public final Handler handler;

    public final String childName;

    /**
     * Set as soon as run begins, so other code can tell the task has been picked up; the
     * constructor leaves it false.
     */
    public boolean started;

    /**
     * Defaults to false and must be set before run to enable the link-aware cleanup pass.
     */
    public boolean checkLinks;

    public CoreRemoveTask(String parentDir, String childName, CoreManager.RemoveCallback callback) {
        this.parentDir = parentDir;
        this.callback = callback;
        this.childName = childName;
        // Bound to the main looper so callbacks run on the main thread no matter which thread
        // executes run.
        this.handler = new Handler(Looper.getMainLooper());
        this.started = false;
        this.checkLinks = false;
    }

    @Override
    public final void run() {
        started = true;

        final File coreDir = new File(parentDir, childName);

        // A child that does not exist counts as already removed and falls through to the cleanup
        // pass or to success.
        if (coreDir.exists() && !FileUtils.delete(coreDir)) {
            final Throwable e = new Throwable("core remove failure");
            if (callback != null) {
                handler.post(new FailureReporter(this, e));
            }
            return;
        }

        // Os.readlink exists only from API 21, so older devices skip both the link check and the
        // cleanup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkLinks) {
            //父目录下的所有子目录
            final ArrayList<String> commonPathList = new ArrayList<>();
            if (!TextUtils.isEmpty(parentDir)) {
                // listFiles returns null for an unreadable or non-directory parent, which leaves
                // the sibling list empty so no link can protect a file.
                final File[] files = new File(parentDir).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            commonPathList.add(file.getPath());
                        }
                    }
                }
            }

            final ArrayList<String> expectedFiles = new ArrayList<>();
            // Files are gathered after the child has been deleted, so the removed directory no
            // longer contributes entries.
            FileUtils.collectFiles(parentDir, expectedFiles, false);
            //仍被其他目录中的符号链接指向的文件不删除
            outerLoop:
            for (String f : expectedFiles) {
                if (!commonPathList.isEmpty()) {
                    final ArrayList<String> otherPaths = new ArrayList<>();
                    for (String commonPath : commonPathList) {
                        // otherPaths is not cleared between sibling directories, so each pass also
                        // re-checks entries gathered from earlier siblings.
                        FileUtils.collectFiles(commonPath, otherPaths, true);
                        if (!otherPaths.isEmpty()) {
                            for (String linkPath : otherPaths) {
                                if (!new File(linkPath).exists()) {
                                    continue;
                                }
                                String linkTarget;
                                String filePath;
                                try {
                                    // Entries that are not symbolic links make readlink throw, so
                                    // they are skipped. The link is then resolved against its own
                                    // folder, and compared with f resolved the same way, so a
                                    // relative target such as "../x" matches too.
                                    Os.readlink(linkPath);
                                    linkTarget = new File(linkPath).getCanonicalPath();
                                    filePath = new File(f).getCanonicalPath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                if (filePath.equals(linkTarget)) {
                                    // A match means some link still points at f, so f is kept and
                                    // the next file is checked.
                                    continue outerLoop;
                                }
                            }
                        }
                    }
                }

                // Deletion stops at the first file that cannot be removed, and files already
                // deleted stay deleted.
                if (!new File(f).delete()) {
                    final Throwable e = new Throwable("core remove, file delete failure");
                    if (callback != null) {
                        handler.post(new FailureReporter(this, e));
                    }
                    return;
                }
            }
        }
        if (callback != null) {
            handler.post(new CoreRemoveSuccessTask(this));
        }
    }
}
