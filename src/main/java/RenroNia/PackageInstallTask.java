/*
 * Installs a game package on a worker thread into installRoot/<gameId>/<n>/, where n is one more
 * than the name of the first version directory found. It checks the source path and gameId, then
 * clears matching leftovers under previousRoot and creates the new version directory. It then
 * moves the file in and deletes every other version directory. The start and each outcome are
 * posted to the handler as InstallStartNotifier, InstallFailureTask or InstallSuccessNotifier.
 */
package RenroNia;

import android.os.Handler;
import android.text.TextUtils;

import global.runtime.GamePackageManager;

import java.io.File;
import java.io.IOException;
import java.util.WeakHashMap;

import util.FileUtils;

public final class PackageInstallTask extends BasePackageInstallTask {
    public final String gameId;
    public final File installRoot;
    public final File previousRoot;

    public PackageInstallTask(Handler handler, WeakHashMap primaryRegistry, WeakHashMap secondaryRegistry, String key, String packagePath, String gameId, File installRoot, GamePackageManager.InstallListener callback, File previousRoot) {
        super(handler, primaryRegistry, secondaryRegistry, key, packagePath, callback);
        this.installRoot = installRoot;
        this.gameId = gameId;
        this.previousRoot = previousRoot;
    }

    @Override
    public void run() {
        this.started = true;
        this.handler.post(new InstallStartNotifier(this));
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
        if (TextUtils.isEmpty(this.gameId)) {
            IllegalArgumentException e = new IllegalArgumentException("gameId is empty");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // Any directory under previousRoot named "<userID>_<gameId>" is removed, so game id "12"
        // matches "a_12" but not "a_123".
        File[] prevChildren = this.previousRoot.listFiles();
        if (prevChildren != null) {
            for (File prevSub : prevChildren) {
                if (prevSub.isDirectory() && prevSub.getName().endsWith("_" + this.gameId)) {
                    FileUtils.delete(prevSub);
                }
            }
        }
        File packagesDir = new File(this.installRoot, this.gameId);
        try {
            FileUtils.ensureDirectory(packagesDir);
        }
        catch (Exception e) {
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // Only the first subdirectory listed is read. After a successful install only the new
        // version directory is kept, so this scan normally finds that one.
        File highestVersionDir = null;
        File[] possibleDirs = packagesDir.listFiles();
        if (possibleDirs != null) {
            for (File f : possibleDirs) {
                if (!f.isDirectory()) continue;
                highestVersionDir = f;
                break;
            }
        }
        // Examples: an existing "3" gives 4; "0", "-2" or a non-numeric name such as "v3" gives 1;
        // no version directory gives 1.
        int nextVersion = 1;
        if (highestVersionDir != null) {
            String dirName = highestVersionDir.getName();
            try {
                int highestVersion = Integer.parseInt(dirName);
                nextVersion = highestVersion > 0 ? highestVersion + 1 : 1;
            }
            catch (NumberFormatException e) {
                nextVersion = 1; // fallback if name is not a number
            }
        }
        // Reached only through overflow: a directory named 2147483647 makes highestVersion + 1
        // wrap to a negative number.
        if (nextVersion <= 0) {
            IllegalStateException e = new IllegalStateException("invalid install index");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        File newVersionDir = new File(packagesDir, String.valueOf(nextVersion));
        // A leftover directory with the new number is wiped, so the install starts from an empty
        // directory.
        if (newVersionDir.exists()) {
            FileUtils.delete(newVersionDir);
        }
        // A false result from mkdirs is accepted when the path is already a directory.
        if (!newVersionDir.mkdirs() && !newVersionDir.isDirectory()) {
            IOException e = new IOException("create version directory failed");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        File destFile = new File(newVersionDir, PathJoiner.join(this.gameId, ".sp"));
        // The directory was just emptied or created, so the target exists only if something wrote
        // it in between; the new directory is then removed instead of being overwritten.
        if (destFile.exists()) {
            FileUtils.delete(newVersionDir);
            IllegalStateException e = new IllegalStateException("target package already exists");
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // renameTo can fail, for example across file systems, so the fallback copies the file and
        // deletes the source. A source that can't be deleted is marked for deletion at JVM exit.
        boolean moved = srcFile.renameTo(destFile);
        if (!moved) {
            boolean copySucceeded = FileUtils.copyFile(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
            if (!copySucceeded) {
                FileUtils.delete(newVersionDir);
                IOException e = new IOException("move package file failed");
                this.handler.post(new InstallFailureTask(this, e));
                return;
            } else if (!srcFile.delete()) {
                srcFile.deleteOnExit();
            }
        }
        // Older versions are deleted only once the new package is in place, so a failure at any
        // earlier step leaves the previous version intact.
        String keepVersionName = String.valueOf(nextVersion);
        File[] existingSubdirs = packagesDir.listFiles();
        if (existingSubdirs != null) {
            for (File sub : existingSubdirs) {
                if (!sub.isDirectory() || keepVersionName.equals(sub.getName())) continue;
                FileUtils.delete(sub);
            }
        }
        this.handler.post(new InstallSuccessNotifier(this));
    }
}
