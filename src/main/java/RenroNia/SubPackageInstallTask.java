/*
 * Adds a subpackage file beside an installed main package. It checks both ids, the source file and,
 * when one is given, its expected hash, finds the first version directory under
 * gameRoot/<mainPackageId> and moves the source there.
 * Outcomes are posted to the handler in the same way as in the main install task, starting with
 * InstallStartNotifier.
 */
package RenroNia;

import android.os.Handler;
import android.text.TextUtils;

import global.runtime.GamePackageManager;

import java.io.File;
import java.io.IOException;
import java.util.WeakHashMap;

import util.HashUtils;

public final class SubPackageInstallTask extends BasePackageInstallTask {
    public final File gameRoot;
    public final String mainPackageId;
    public final String subPackageId;
    public final String hash;

    public SubPackageInstallTask(Handler handler, WeakHashMap primaryRegistry, WeakHashMap secondaryRegistry, String key, String packagePath, File gameRoot, String mainPackageId, String subPackageId, String hash, GamePackageManager.InstallListener callback) {
        super(handler, primaryRegistry, secondaryRegistry, key, packagePath, callback);
        this.gameRoot = gameRoot;
        this.mainPackageId = mainPackageId;
        this.subPackageId = subPackageId;
        this.hash = hash;
    }

    @Override
    public void run() {
        this.started = true;
        this.handler.post(new InstallStartNotifier(this));
        // The id checks come before the file checks, so a bad id is reported even when the path is
        // also missing.
        if (TextUtils.isEmpty(this.mainPackageId) || TextUtils.isEmpty(this.subPackageId)) {
            IllegalArgumentException e = new IllegalArgumentException("invalid subpackage params");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        File srcFile = null;
        if (TextUtils.isEmpty(this.packagePath)) {
            IllegalArgumentException e = new IllegalArgumentException("package path is empty");
            this.handler.post(new InstallFailureTask(this, e));
        } else {
            srcFile = new File(this.packagePath);
            if (!srcFile.exists()) {
                IllegalArgumentException e = new IllegalArgumentException("package file not exists");
                this.handler.post(new InstallFailureTask(this, e));
                srcFile = null;
            }
        }
        if (srcFile == null) {
            return;
        }
        // The file's MD5 must equal the given hash, ignoring case; an empty hash skips the check.
        if (!TextUtils.isEmpty(this.hash) && !this.hash.equalsIgnoreCase(HashUtils.hash(srcFile))) {
            IOException e = new IOException("subpackage hash error");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // Find the first version directory under the main package
        File mainPackageDir = new File(this.gameRoot, this.mainPackageId);
        File latestVersionDir = null;
        // A missing main package folder, or one that is not a directory, leaves latestVersionDir
        // null and fails with "main package is not installed".
        if (mainPackageDir.isDirectory()) {
            File[] children = mainPackageDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.isDirectory()) continue;
                    latestVersionDir = child;
                    break;
                }
            }
        }
        if (latestVersionDir == null) {
            IllegalStateException e = new IllegalStateException("main package is not installed");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        File destFile = new File(latestVersionDir, PathJoiner.join(this.subPackageId, ".sp"));
        // An existing subpackage is never replaced: the caller gets a failure and the installed
        // file is left as it is.
        if (destFile.exists()) {
            IllegalStateException e = new IllegalStateException("subpackage already exists");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // Only renameTo is tried here, with no copy fallback, so any rename failure ends the
        // install.
        boolean moved = srcFile.renameTo(destFile);
        if (!moved) {
            IOException e = new IOException("move subpackage file failed");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        this.handler.post(new InstallSuccessNotifier(this));
    }
}
