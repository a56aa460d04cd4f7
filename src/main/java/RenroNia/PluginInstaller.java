/*
 * Installs one plugin and posts every outcome through the handler. The package hash is computed
 * first. A matching hash in the detail file, with the plugin folder present, short-circuits to
 * success; otherwise the stale detail file and folder are cleared. The package is then either
 * extracted, with the hash handed to ExtractCallback, or moved into place and its hash saved.
 * Failures go through fail.
 */
package RenroNia;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import impl.TaskStarter;

import util.FileUtils;
import util.HashUtils;
import util.PluginLoader;

/**
 * Install the task handler of a single plugin
 * <p>
 * The package is either extracted or moved into the plugin directory, and the hash of
 * the installed package is recorded in the plugin detail file.
 */
public final class PluginInstaller implements Runnable {
    public final Handler handler;
    public final Bundle bundle;
    public final String pluginPackagePath;
    public final String path;
    public final String detailJsonPath;
    public final InstallNotifier manager;

    public PluginInstaller(Handler handler, Bundle bundle, InstallNotifier manager) {
        this.handler = handler;
        this.bundle = bundle;
        // All three paths must be present in the bundle, since run passes them straight to File
        // constructors.
        this.pluginPackagePath = bundle.getString("rt_plugin_package_path");
        this.path = bundle.getString("path");
        this.detailJsonPath = bundle.getString("plugin_detail_json_path");
        this.manager = manager;
    }

    @Override
    public void run() {
        handler.post(new TaskStarter(this));
        // Rt_detail.json hash descriptive information judgment
        File detailJson = new File(detailJsonPath);
        File pluginFolder = new File(path);

        final File pluginPackageFile = new File(pluginPackagePath);
        // Hashed up front because renameTo may move the package away later. The same value is
        // either saved or handed to the extract callback.
        final String hash = HashUtils.hash(pluginPackageFile);
        if (detailJson.exists()) {
            final JSONObject plugin = FileUtils.readJson(detailJson);
            if (null != plugin) {
                // Check whether to unzip the hash of the file
                String targetHash = plugin.optString("rt_plugin_package_hash");
                // A match is trusted only if the folder still exists. A hash match with a missing
                // folder falls through to a full reinstall.
                if (!TextUtils.isEmpty(targetHash) && targetHash.equals(hash)) {
                    if (pluginFolder.exists()) {
                        // (zh) hash相同且已安装，插件无需重新安装
                        handler.post(new InstallSuccessTask(this));
                        return;
                    }
                }
            }
            // (zh) 有安装描述文件，但不满足条件，需要删除描述文件和安装路径目录，描述文件用于指示安装包已安装
            boolean deleted = detailJson.delete();
            // A detail file that cannot be deleted aborts the install, rather than leaving a stale
            // record behind.
            if (!deleted) {
                // (zh) 此处为异常处理！删除文件失败会触发回调函数
                fail(new Throwable("io exception"));
                return;
            }
            if (pluginFolder.exists()) {
                FileUtils.delete(pluginFolder);
            }
        }

        // (zh) 通过路径寻址解压缩
        final boolean isExtract = bundle.getBoolean("rt_plugin_package_is_extract_mode", true);
        if (isExtract) {
            PluginLoader.extract(
                    pluginPackagePath,
                    path,
                    new ExtractCallback(this, hash));
            return;
        }
        try {
            File pluginDir = new File(path);
            {
                File pluginDirParentDir = pluginDir.getParentFile();
                assert null != pluginDirParentDir;
                FileUtils.mkdirs(pluginDirParentDir);
            }
            // The package file itself is moved to the plugin path, so it no longer exists at its
            // original location. The parent directories were created first so the move has a
            // destination.
            final boolean success = pluginPackageFile.renameTo(pluginDir);
            if (!success) {
                fail(new IllegalArgumentException(pluginPackagePath + " copy to " + path + " failed!"));
                return;
            }
            // Plugin installation Preference: store the information of the installed plugin file hash
            saveHash(hash);
        }
        catch (Exception e) {
            fail(e);
        }
    }

    /**
     * Local file attribute operation: save the hash descriptive configuration of the extracted file
     *
     * @return Whether it is successful
     */
    public boolean saveHash(String hash) {
        // Check file
        JSONObject jsonObject = FileUtils.readJson(new File(detailJsonPath));
        // Existing fields of the detail file are kept and only the hash key is replaced. An absent
        // or unreadable file starts from an empty object.
        if (null == jsonObject) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("rt_plugin_package_hash", hash);
        } catch (JSONException e) {
            fail(e);
            return false;
        }
        // Write file
        try (FileWriter fileWriter = new FileWriter(detailJsonPath)) {
            fileWriter.write(jsonObject.toString());
            fileWriter.flush();
            // InstallSuccessTask is posted only after a complete write. An IOException instead
            // routes through fail and returns false.
            handler.post(new InstallSuccessTask(this));
        } catch (IOException e) {
            // (zh) 此处为异常处理！失败会触发回调函数
            fail(e);
            return false;
        }
        return true;
    }

    /**
     * Pull back all failed content
     */
    public void fail(Throwable e) {
        // Only the contents of the plugin folder are deleted; the folder itself remains. The
        // failure task is posted even when the folder does not exist.
        final File pluginDir = new File(path);
        if (pluginDir.exists()) {
            File[] childFiles = pluginDir.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    childFile.getName();
                    String absPath = childFile.getAbsolutePath();
                    File file = new File(absPath);
                    if (file.isDirectory()) {
                        FileUtils.delete(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        handler.post(new InstallFailureTask(this, e));

    }
}
