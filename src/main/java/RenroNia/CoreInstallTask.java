/*
 * Installs a runtime core package on a background thread and reports start, progress, failure and
 * success as tasks posted to the main looper. run reads the package path from args and builds a
 * PackageManifest from it. It prepares a per-hash install directory under coreDir, then uses
 * installWithSymlinks on API 21 and later, or installByCopy on older devices. Both installers walk
 * the manifest's file list, skip native-library archives for other ABIs, check every path with
 * resolveInside, and post progress as a running size measured against totalSize. An exception ends
 * the run with one failure post; on success the source package's directory is deleted unless args
 * turns that off.
 */
package RenroNia;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import core.InstallSuccessTask;
import global.runtime.CoreManager;

import util.FileUtils;
import util.RtLog;
import util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

import org.json.JSONArray;
import org.json.JSONException;

public final class CoreInstallTask implements Runnable {
    /**
     * Bound to the main looper, so every status task runs on the UI thread in the order run posts
     * it.
     */
    public final Handler handler;
    public final String coreDir;
    public final Bundle args;
    public final CoreManager.InstallCallback listener;
    /**
     * Set true when run begins; nothing in this class clears it.
     */
    public boolean running;
    public CoreInstallTask(String coreDir, Bundle args, CoreManager.InstallCallback listener) {
        this.running = false;
        this.coreDir = coreDir;
        this.listener = listener;
        this.args = args;
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Sums the sizes of all entries that are not ABI-specific or belong to the matched ABI.
    public static long totalSize(String matchedAbi, PackageManifest manifest) throws JSONException {
        long total = 0;
        JSONArray fileList = manifest.getFileList();
        JSONArray sizes = null;
        if (manifest.detailArray != null) {
            try {
                // Index 4 of the detail array is read as per-entry sizes, matched to the file list
                // by position.
                sizes = manifest.detailArray.getJSONArray(4);
            } catch (JSONException e) {
                String message = e.toString();
                RtLog.log(5, "a", message);
                Log.e("a", message);
                // Rethrown, so the install fails with this cause rather than a null sizes array.
                throw e;
            }
        }
        for (int i = 0; i < fileList.length(); i++) {
            String entry = fileList.getString(i);
            // An entry counts when it is not a zipped native library, or when its path holds the
            // matched ABI as a directory. Example: lib/arm64-v8a/a.so.zip,
            // lib/armeabi-v7a/a.so.zip and main.js with sizes 100, 90 and 10 give 110 for
            // arm64-v8a.
            if (!entry.contains(".so.zip") || entry.contains("/" + matchedAbi + "/")) {
                total += sizes.getLong(i);
            }
        }
        return total;
    }

    @Override
    public final void run()
    {
        this.running = true;
        // The start notice is posted before any checks, so listeners see a start even for runs
        // that fail at once.
        this.handler.post(new InstallStartTask(this));
        // The file at rt_core_path feeds the manifest, and its parent directory is the package
        // root that the installers read entries from.
        final String corePath = this.args.getString("rt_core_path", null);
        if (TextUtils.isEmpty(corePath)) {
            this.handler.post(new InstallFailureTask(this, new IllegalArgumentException("KEY_CORE_PATH is not set!")));
            return;
        }
        PackageManifest manifest = new PackageManifest(corePath);
        File coreInstallDir;
        try {
            // The core hash becomes a directory name under coreDir. If resolveInside rejects it,
            // for example as .., the run fails.
            coreInstallDir = resolveInside(new File(this.coreDir), manifest.getCoreHash());
        } catch (Exception e) {
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // A reinstall request wipes the existing hash directory first; without it, the existing
        // directory is reused.
        if (coreInstallDir.exists() && this.args.getBoolean("rt_core_reinstall", false)) {
            FileUtils.delete(coreInstallDir);
        }
        if (!coreInstallDir.exists() && !coreInstallDir.mkdirs()) {
            this.handler.post(new InstallFailureTask(this, new IOException("can not create core dir")));
            return;
        }
        try
        {
            // android.system.Os, which provides symlink, exists from API 21, so older releases
            // fall back to copying files into place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                installWithSymlinks(corePath, manifest);
            } else {
                installByCopy(corePath, manifest);
            }
        }
        catch (Exception e)
        {
            this.handler.post(new InstallFailureTask(this, e));
            return;
        }
        // detail.json in the install directory is a copy of the file at rt_core_path; an existing
        // copy is left as it is.
        File detailFile = new File(coreInstallDir.getAbsoluteFile(), "detail.json");
        if (!detailFile.exists()) {
            FileUtils.copyFile(corePath, detailFile.getAbsolutePath());
        }
        File packageFile = new File(corePath);
        // Deleting the package's parent directory is on by default; passing false for
        // rt_core_delete_installation_package keeps the source files.
        if ((packageFile.getParentFile() != null) && (this.args.getBoolean("rt_core_delete_installation_package", true))) {
            FileUtils.delete(packageFile.getParentFile());
        }
        // Success is posted only after every step above has returned normally.
        this.handler.post(new InstallSuccessTask(this));
    }

    // Resolves a manifest entry against a directory and requires the result to stay below it.
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        File parent = file.getParentFile();
        String basePath = base.getCanonicalPath();
        String parentPath = parent == null ? "" : parent.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/core2 from passing as a child of
        // /data/core.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Only the parent is canonicalized, so the final name is checked on its own for . and ...
        // Example: base /data/core with ../x gives parent /data, which fails; a/b.so gives parent
        // /data/core/a, which passes.
        if (".".equals(file.getName()) || "..".equals(file.getName())
                || !(parentPath.equals(basePath) || parentPath.startsWith(prefix))) {
            throw new IOException("core install, entry outside of directory " + name);
        }
        return file;
    }

    // Places each entry in the core directory and symlinks it into the install directory.
    public final void installWithSymlinks(String path, PackageManifest manifest) throws Exception {
        // The package root is the manifest's parent directory; a bare file name has no parent and
        // is refused.
        if (new File(path).getParentFile() == null) {
            throw new IllegalAccessException("core install, path invalid " + path);
        }
        String baseDir = new File(path).getParentFile().getAbsolutePath();
        JSONArray fileList = manifest.getFileList();
        String matchedAbi = manifest.getCompatibleAbi();
        if (matchedAbi == null) {
            throw new IllegalAccessException("can not find matched abi!");
        } else {
            // totalSize throws on a malformed size array, which aborts the install before anything
            // is written.
            long total = totalSize(matchedAbi, manifest);
            long installed = 0;
            // Links go under coreDir/<hash>, the directory run created. The real files live in
            // coreDir at the paths taken from index 3 of the detail array.
            String installDir = this.coreDir + File.separator + manifest.getCoreHash();
            JSONArray targetPaths = null;
            if (manifest.detailArray != null) {
                try {
                    targetPaths = manifest.detailArray.getJSONArray(3);
                } catch (JSONException e) {
                    String message = e.toString();
                    RtLog.log(5, "a", message);
                    Log.e("a", message);
                }
            }
            JSONArray sizes = null;
            if (manifest.detailArray != null) {
                try {
                    sizes = manifest.detailArray.getJSONArray(4);
                } catch (JSONException e) {
                    String message = e.toString();
                    RtLog.log(5, "a", message);
                    Log.e("a", message);
                }
            }
            for (int i = 0; i < fileList.length(); i++) {
                String entry = fileList.getString(i);
                // Both paths are checked before the ABI filter, so even a skipped entry with an
                // escaping path fails the install.
                File sourceFile = resolveInside(new File(baseDir), entry);
                File targetFile = resolveInside(new File(this.coreDir), targetPaths.getString(i));
                if (!entry.contains(".so.zip") || entry.contains("/" + matchedAbi + "/")) {
                    // The entry's size is added before the entry is placed, so the posted
                    // percentage already includes it.
                    installed += sizes.getLong(i);
                    // An existing target is reused and only linked. A missing source is accepted
                    // while the target exists; the install fails only when both are missing.
                    if (!sourceFile.exists() || targetFile.exists()) {
                        if (!sourceFile.exists() && !targetFile.exists()) {
                            throw new IllegalAccessException("Core Install failed, can not find file " + targetFile.getAbsolutePath());
                        }
                        targetFile.getAbsolutePath();
                    } else if (entry.contains(".zip")) {
                        // Zipped entries are unpacked into a tmp_ sibling of the target, and the
                        // first unpacked item is then renamed onto the target path.
                        File tmpDir = resolveInside(new File(this.coreDir), "tmp_" + targetPaths.getString(i));
                        boolean unzip = ZipUtils.unzip(sourceFile.getAbsolutePath(), tmpDir.getAbsolutePath(), null);
                        if (unzip) {
                            // The code takes whatever listFiles returns first, and File.listFiles
                            // guarantees no order.
                            File[] listFiles = tmpDir.listFiles();
                            boolean rename = false;
                            if (listFiles == null || listFiles.length < 1) {
                                throw new IllegalAccessException("core install, can not find unpack files!");
                            }
                            String unpackedPath = listFiles[0].getAbsolutePath();
                            String destPath = targetFile.getAbsolutePath();
                            if (new File(unpackedPath).exists()) {
                                rename = new File(unpackedPath).renameTo(new File(destPath));
                            } else {
                                String message = "renameFile, file " + unpackedPath + " doesn't exist!";
                                RtLog.log(4, "rt_file_util", message);
                                Log.w("rt_file_util", message);
                            }
                            if (!rename) {
                                String message = "renameFile, " + unpackedPath + " to " + destPath + " failed!";
                                RtLog.log(4, "rt_file_util", message);
                                Log.w("rt_file_util", message);
                            }
                            if (!rename) {
                                throw new InterruptedIOException("core install rename failed destPath=" + targetFile.getAbsolutePath());
                            } else if (!tmpDir.delete()) {
                                throw new InterruptedIOException("core install, tmp file delete failed!");
                            }
                        } else if (!FileUtils.delete(tmpDir)) {
                            throw new InterruptedIOException("core install, tmp file delete failed!");
                        } else {
                            throw new InterruptedIOException("core install unzip failed destPath=" + tmpDir.getAbsolutePath());
                        }
                    } else if (!FileUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                        // After a failed copy, a partial target is deleted, and the message says
                        // whether that deletion also failed.
                        if (!targetFile.exists() || targetFile.delete()) {
                            throw new InterruptedIOException("core install copy failed! destPath=" + targetFile.getAbsolutePath());
                        }
                        throw new InterruptedIOException("core install copy failed! delete file failed=" + targetFile.getAbsolutePath());
                    }
                    String targetPath = targetFile.getAbsolutePath();
                    // The link path is the entry without .zip under the hash directory; e.g.
                    // lib/arm64-v8a/libx.so.zip becomes lib/arm64-v8a/libx.so.
                    String linkName = entry.replace(".zip", "");
                    if (!new File(targetPath).exists()) {
                        throw new IllegalAccessException("Core Install, can not find file " + new File(targetPath).getName());
                    }
                    File linkFile = resolveInside(new File(installDir), linkName);
                    if (linkFile.getParentFile() == null || (!linkFile.getParentFile().exists() && !linkFile.getParentFile().mkdirs())) {
                        throw new IllegalAccessException("Core install, can not create dir, please check dir permission " + linkFile.getParentFile());
                    }
                    // An existing link is left in place, so Os.symlink is never asked to create a
                    // path that already exists.
                    if (!linkFile.exists()) {
                        Os.symlink(targetPath, linkFile.getAbsolutePath());
                    }
                    // Float division: with sizes 100 and 10 out of 110, progress reads about 90.9
                    // and then 100. A zero total gives NaN or Infinity rather than an exception.
                    this.handler.post(new InstallProgressTask(this, installed * 100.0f / total));
                }
            }
        }
    }

    // Unpacks or copies each entry straight into the install directory.
    public final void installByCopy(String path, PackageManifest manifest) throws Exception {
        if (new File(path).getParentFile() == null) {
            throw new IllegalAccessException("core install, path invalid " + path);
        }
        String baseDir = new File(path).getParentFile().getAbsolutePath();
        // Unlike installWithSymlinks, files land directly in coreDir/<hash>, with no shared copy
        // elsewhere in coreDir.
        String installDir = this.coreDir + File.separator + manifest.getCoreHash();
        JSONArray fileList = manifest.getFileList();
        String matchedAbi = manifest.getCompatibleAbi();
        if (matchedAbi == null) {
            throw new IllegalAccessException("can not find matched abi!");
        }
        JSONArray sizes = null;
        long total = totalSize(matchedAbi, manifest);
        long installed = 0;
        if (manifest.detailArray != null) {
            try {
                sizes = manifest.detailArray.getJSONArray(4);
            } catch (JSONException e) {
                String message = e.toString();
                RtLog.log(5, "a", message);
                Log.e("a", message);
            }
        }
        for (int i = 0; i < fileList.length(); i++) {
            String entry = fileList.getString(i);
            File sourceFile = resolveInside(new File(baseDir), entry);
            // A zipped library's target is its name with .so.zip turned into .so; other entries
            // keep their names.
            File targetFile = entry.contains(".so.zip") ? resolveInside(new File(installDir), entry.replace(".so.zip", ".so")) : resolveInside(new File(installDir), entry);
            if (!entry.contains(".so.zip") || entry.contains("/" + matchedAbi + "/")) {
                installed += sizes.getLong(i);
                if (!sourceFile.exists() || targetFile.exists()) {
                    if (!sourceFile.exists() && !targetFile.exists()) {
                        throw new IllegalAccessException("Core Install failed, can not find file " + targetFile.getAbsolutePath());
                    }
                    targetFile.getAbsolutePath();
                } else {
                    // Parent directories are created on demand, since entries can sit in nested
                    // folders.
                    if (targetFile.getParentFile() == null || (!targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs())) {
                        throw new IOException("core install, path invalid or permission limit");
                    }
                    if (entry.contains(".so.zip")) {
                        // The archive is unpacked into the target's parent directory under the
                        // names it carries.
                        if (!ZipUtils.unzip(sourceFile.getAbsolutePath(), targetFile.getParentFile().getAbsolutePath(), null)) {
                            // On unzip failure a partial target is removed; if that removal fails,
                            // that error is reported instead.
                            if (targetFile.exists() && !targetFile.delete()) {
                                throw new InterruptedIOException("core install failed, can not delete unzip file");
                            } else {
                                throw new InterruptedIOException("core install unzip failed!");
                            }
                        }
                    } else if (!FileUtils.copyFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
                        if (!targetFile.exists() || targetFile.delete()) {
                            throw new InterruptedIOException("core install copy failed!");
                        }
                        throw new InterruptedIOException("core install copy failed! delete file failed=" + targetFile.getAbsolutePath());
                    }
                }
                // Progress uses the same cumulative-size formula as installWithSymlinks.
                this.handler.post(new InstallProgressTask(this, installed * 100.0f / total));
            }
        }
    }

}
