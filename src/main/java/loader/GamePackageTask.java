/*
 * Loads one game package for the runtime and reports progress, success or failure to its
 * listeners. start() picks a route by path type. A directory is recorded directly or handed to a
 * background runnable. A game id or signature is first verified into a GameMeta, and then
 * resolvePath() finds the package in a matching cached config, a remote download, a local file or
 * an asset. installPlugins() then stores the load info in SudCore and installs the engine plugins
 * the config lists, counting them down until success, while the isLoading flag lets only the first
 * terminal notification through.
 */
package loader;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import global.sud.base.utils.ErrorLogger;
import global.sud.base.utils.FileIOUtils;
import global.sud.base.utils.RSAUtil;
import global.sud.base.utils.Utils;
import global.sud.gi.asr.base.FileLogHelper;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameConfig;
import global.sud.op.runtime.core.SUDRTGamePackageManager;
import global.sud.op.runtime.core.SUDRTGamePluginManager;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGamePathType;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import auth.AuthResponse;
import auth.EngineConfig;
import core.SudCore;
import opcore.RuntimeManager;
import crypto.KeyUtils;
import download.Downloader;
import entity.GameLoadInfo;
import meta.GameMeta;
import u.ErrorFormatter;
import u.ThreadPools;
import RenroNia.PathJoiner;
import util.HashUtils;
import z0.AssetCopyTask;
import z0.FidComputeTask;
import z0.FidTask;
import z0.IndexedPluginCallback;
import z0.LoaderCallback;
import z0.PluginManagerHolder;
import z0.ProgressState;

public final class GamePackageTask {

    public static final String TAG = "SUDGI ".concat(GamePackageTask.class.getSimpleName());

    public final Application app;
    public final SUDRTLoadGameParams params;

    /**
     * Listeners get every callback in list order; the constructor adds its listener only if it is
     * not already present, and each notify loop reads the size once before iterating by index.
     */
    public final ArrayList<z0.LoadCallback> listeners = new ArrayList<>();
    public final SUDOPGameInfo gameInfo = new SUDOPGameInfo();

    public final String gameId;
    public String version;
    public String path;
    public final SUDOPGamePathType pathType;
    public String extra;

    /**
     * True from start() until the first success or failure; every notify method does nothing while
     * it is false, so callbacks arriving after a terminal result are dropped.
     */
    public boolean isLoading;

    public int progress;
    /**
     * Floor that plugin progress is added to in updateProgress(); it is set to 40 when a download
     * finishes and to 50 when plugin installation begins.
     */
    public int baseProgress;

    // 以下是加载过程中保存的参数，会写入加载信息
    public GameMeta gameMeta; // 游戏签名信息
    /**
     * Set to 1 for a game id with a signature, 2 for a signature path and 3 for an existing local
     * file, then copied into the saved load info.
     */
    public int loadType;
    public String localPath;
    public String remoteUrl;
    /**
     * MD5 fid of the installed package file, or of the identifier file of a directory package.
     */
    public String fid;

    public SUDRTGamePluginManager pluginManager;
    public SUDRTGamePackageManager packageManager;
    /**
     * One entry per config plugin, in the same order as the plugins array, so a callback holding
     * index i updates the matching plugin.
     */
    public ArrayList<ProgressState> pluginStates;
    /**
     * Plugins still outstanding; the call in onPluginInstalled() that brings it to zero reports
     * success.
     */
    public AtomicInteger pendingPlugins;

    /**
     * Copies the load parameters; path and version may later be replaced by values from the
     * verified meta.
     */
    public GamePackageTask(SUDRTLoadGameParams load, DelegatingListener listener) {
        this.params = load;
        this.gameId = load.gameId;
        this.version = load.version;
        this.path = load.path;
        this.pathType = load.pathType;
        this.app = Utils.getApp();

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Call once after construction; isLoading is set first so that failures raised while routing
     * still reach the listeners.
     */
    public final void start() {
        isLoading = true;
        if (pathType == null) {
            notifyFailure(-1, "The load type cannot be empty");
            return;
        }

        if (pathType == SUDOPGamePathType.DIR) {
            // 检查 SDK 是否初始化成功
            AuthResponse accessInfo;
            // The session is always read under the RuntimeManager.class lock in this class.
            synchronized (RuntimeManager.class) {
                accessInfo = RuntimeManager.session;
            }
            if (accessInfo == null) {
                notifyFailure(-1, "Please call initSDK first successfully");
                return;
            }
            // 目录下有标识文件时，交给后台线程处理
            String identifierFile = accessInfo.gameIdentifierFile;
            if (!TextUtils.isEmpty(identifierFile)) {
                File file = new File(path, identifierFile);
                if (file.exists()) {
                    ThreadPools.executor.execute(new FidComputeTask(this, file));
                    return;
                }
            }

            // With no identifier file, the directory is used as it is. The load info is stored
            // with load type 4 and success is reported at once, skipping the config lookup and
            // plugin installation.
            GameLoadInfo loadInfo = new GameLoadInfo();
            loadInfo.gameId = gameId;
            loadInfo.packageId = gameId;
            loadInfo.localPath = path;
            loadInfo.version = version;
            loadInfo.loadType = 4;

            SudCore.putLoadInfo(gameId, loadInfo);
            notifySuccess();
        } else if (pathType == SUDOPGamePathType.GAME_ID) {
            // 未传签名时按gameId拉取
            final String gameSignature = params.gameSignature;
            if (TextUtils.isEmpty(gameSignature)) {
                // LoaderCallback handles the fetched result; this method returns with isLoading
                // still true.
                RuntimeManager.service.getSignatureAsync(gameId, new LoaderCallback(this));
            } else {
                // verifySignature() has already notified failure when it returns false, so nothing
                // more is done here.
                if (verifySignature(gameSignature)) {
                    // The verified meta replaces the caller's path and version with its package
                    // path and code version.
                    path = gameMeta.packagePath;
                    version = gameMeta.codeVersion;
                    loadType = 1;
                    resolvePath();
                }
            }
        } else if (pathType == SUDOPGamePathType.SIGNATURE) {
            // path里传入的是签名json
            if (TextUtils.isEmpty(gameId)) {
                notifyFailure(-1, "The gameId cannot be empty");
            } else if (verifySignature(params.path)) {
                path = gameMeta.packagePath;
                version = gameMeta.codeVersion;
                loadType = 2;
                resolvePath();
            }
        } else {
            notifyFailure(-1, "The load type is not supported");
        }
    }

    /**
     * Needs a non-empty path and a created runtime. It takes the package and plugin managers from
     * the runtime, then uses the first source that applies: matching cached config, remote URL,
     * existing file, asset.
     */
    public final void resolvePath() {
        if (TextUtils.isEmpty(path)) {
            notifyFailure(-1, "The packet path can not be empty");
            return;
        }
        // A null version becomes empty, so the hashed download name built from path + version
        // never contains the text null.
        if (version == null) {
            version = "";
        }
        // initPluginManager
        SUDRT sudRuntime = runtime.bootstrap.RuntimeManager.sudRuntime;
        if (sudRuntime == null) {
            LogUtils.file("SudRuntime2PkgTask", "没有创建runtime");
            notifyFailure(-1, "Please call createRuntime successfully first");
            return;
        }
        packageManager = (SUDRTGamePackageManager) sudRuntime.getManager("rt_manager_game_package", null);
        pluginManager = (SUDRTGamePluginManager) sudRuntime.getManager("rt_manager_plugin", null);
        SUDRTGameConfig config = null;
        // A cached config is looked up only when a GameMeta exists, keyed by the game id and the
        // hex form of its global key.
        if (gameMeta != null) {
            // 获取本地的配置文件
            final String globalKeyHex = KeyUtils.toHex(gameMeta.globalKey);
            if (!TextUtils.isEmpty(globalKeyHex)) {
                LogUtils.file("SudRuntime2PkgTask", "gameId:" + gameId + " globalKeyHex:" + globalKeyHex);
                config = packageManager.getGameConfig(gameId, globalKeyHex);
            }
        }

        String configVersion = null;
        if (config != null) {
            Bundle configBundle = config.context();
            if (configBundle != null) {
                final String gameInfo = configBundle.getString("game_info");
                if (!TextUtils.isEmpty(gameInfo)) {
                    LogUtils.file("SudRuntime2PkgTask", "gameId:" + gameId + " gameInfo:" + gameInfo);
                    try {
                        JSONObject info = new JSONObject(gameInfo);
                        // A missing code_version makes getString throw; the error is logged and
                        // configVersion stays null, so the cache is not used.
                        configVersion = info.getString("code_version");

                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("error:"), "SudRuntime2PkgTask");
                    }
                }
            }
        }


        // The cached package is reused only when its code_version equals the requested version
        // exactly; a requested 1.0.2 against a cached 1.0.1 falls through to the download or file
        // branches.
        if (config != null && Objects.equals(version, configVersion)) {
            // 使用本地的分包，然后看看引擎插件需不需要安装
            installPlugins();
        } else if (path.startsWith("http") || path.startsWith("https")) {
            // 如果下载地址是线上的，则先缓存到本地
            // 使用下载器单例下载
            remoteUrl = path;
            // The file goes under the app's files directory with a name hashed from path plus
            // version, so a new version of the same URL gets its own file.
            String targetFolder = new File(Utils.getApp().getFilesDir(), "sud/op/rt/download/pkg").getAbsolutePath();
            String targetFilePath = HashUtils.hash(path + version);
            Downloader.INSTANCE.download(path, targetFolder, targetFilePath, new DownloadProgressCallback(this));
        } else {
            File pathFile = new File(path);
            if (pathFile.exists()) {
                localPath = path;
                loadType = 3;
                // Installation runs on the shared executor; this branch passes false where the
                // download callback passes true to the same runnable.
                ThreadPools.executor.execute(new FidTask(this, path, false));
            } else {
                FileLogHelper.log(new StringBuilder("dispatchGetPkg start process assets gameId:"), gameId,
                        "SudRuntime2PkgTask");
                // A path that is not a file is tried as an asset name. Opening and closing the
                // stream only checks that it exists, and any IOException counts as absent.
                boolean exists;
                try {
                    InputStream is = app.getAssets().open(path);
                    exists = true;
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    exists = false;
                }
                if (exists) {
                    ThreadPools.executor.execute(new AssetCopyTask(this));
                } else {
                    // path we can not handle it
                    LogUtils.file("SudRuntime2PkgTask", "The packet path does not exist");
                    notifyFailure(-1, "The packet path does not exist");
                }
            }
        }
    }

    // 组装加载信息并安装引擎插件
    public final void installPlugins() {
        // Installation starts at 50, which also becomes the base that plugin progress is added to.
        progress = 50;
        baseProgress = progress;
        notifyProgress(2, 0, progress);

        String globalKeyHex = null;
        if (gameMeta != null) {
            globalKeyHex = KeyUtils.toHex(gameMeta.globalKey);
        }
        // Without a GameMeta, or when its key converts to an empty hex string, the load fails
        // here.
        if (TextUtils.isEmpty(globalKeyHex)) {
            notifyFailure(-1, "globalKeyHex cannot be empty");
            return;
        }
        LogUtils.file("SudRuntime2PkgTask", "gameId:" + gameId + " globalKeyHex");
        String publicKeyHash = null;
        // Uses packageManager, so resolvePath() must have set it before this method runs.
        SUDRTGameConfig config = packageManager.getGameConfig(gameId, globalKeyHex);
        if (config != null) {
            Bundle configBundle = config.context();
            if (configBundle != null) {
                final String gameInfo = configBundle.getString("game_info");
                if (!TextUtils.isEmpty(gameInfo)) {
                    LogUtils.file("SudRuntime2PkgTask", "gameId:" + gameId + " gameInfo:" + gameInfo);
                    try {

                        JSONObject info = new JSONObject(gameInfo);
                        publicKeyHash = info.getString("public_key_hash");

                    } catch (Exception e) {
                        ErrorLogger.log(e, new StringBuilder("error:"), "SudRuntime2PkgTask");
                    }
                }
            }
        }
        String packages = null;
        // The key map is built only when all four inputs are present; otherwise packageKeys is
        // saved as null.
        if (!TextUtils.isEmpty(gameId) && config != null && !TextUtils.isEmpty(globalKeyHex) && !TextUtils.isEmpty(publicKeyHash)) {
            // Maps the game id and each named subpackage to the same key pair; game g1 with
            // subpackage a gives {g1:{globalKeyHex,publicKeyHash}, a:{…}}. Unnamed subpackages are
            // skipped, and if a put throws midway the partial map is still saved, because
            // toString() runs after the catch.
            JSONObject packagesJson = new JSONObject();
            try {
                JSONObject game = new JSONObject();
                game.put("globalKeyHex", globalKeyHex);
                game.put("publicKeyHash", publicKeyHash);
                packagesJson.put(gameId, game);
                Bundle[] subPackages = config.subPackages();
                if (subPackages != null) {
                    for (Bundle bd : subPackages) {
                        final String name = bd.getString("name");
                        if (!TextUtils.isEmpty(name)) {
                            JSONObject subPackage = new JSONObject();
                            subPackage.put("globalKeyHex", globalKeyHex);
                            subPackage.put("publicKeyHash", publicKeyHash);
                            packagesJson.put(name, subPackage);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e, new StringBuilder("error:"), "SudRuntime2PkgTask");
            }
            packages = packagesJson.toString();
        }

        if (config != null) {
            gameInfo.deviceOrientation = config.deviceOrientation();
        }

        // The load info is stored before any plugin install, so it stays in SudCore even if a
        // plugin install later fails.
        GameLoadInfo loadInfo = new GameLoadInfo();
        loadInfo.gameId = gameId;
        loadInfo.packageId = gameId;
        loadInfo.localPath = localPath;
        loadInfo.remoteUrl = remoteUrl;
        loadInfo.version = version;
        loadInfo.extra = extra;
        loadInfo.loadType = loadType;
        loadInfo.globalKeyHex = globalKeyHex;
        loadInfo.publicKeyHash = publicKeyHash;
        loadInfo.packageKeys = packages;

        SudCore.putLoadInfo(gameId, loadInfo);

        Bundle[] plugins = config != null ? config.plugins() : null;
        if (plugins == null || plugins.length == 0) {
            LogUtils.file("SudRuntime2PkgTask", "不需要安装插件，游戏包安装完成了。gameId:" + gameId);
            notifySuccess();
            return;
        }
        // Every plugin gets a state entry and the counter is set before any install starts.
        // Skipped or already installed plugins call onPluginInstalled() synchronously inside the
        // loop below.
        pluginStates = new ArrayList<>();
        for (int i = 0; i < plugins.length; i++) {
            ProgressState state = new ProgressState();
            pluginStates.add(state);
        }
        pendingPlugins = new AtomicInteger(plugins.length);
        for (int i = 0; i < plugins.length; i++) {
            Bundle plugin = plugins[i];
            String pluginVersion = plugin.getString("version");
            if (TextUtils.isEmpty(pluginVersion)) {
                LogUtils.file("SudRuntime2PkgTask", "  插件版本为空，gameId:" + gameId + " 插件索引：" + i);
                onPluginInstalled(i);
                continue;
            }
            if (pluginManager.getPluginInfo(plugin) != null) {
                LogUtils.file("SudRuntime2PkgTask", "已经安装引擎插件：" + gameId);
                onPluginInstalled(i);
                continue;
            }
            // 安装插件
            String pluginUrl = null;
            // 获取插件下载地址
            AuthResponse accessInfo;
            synchronized (RuntimeManager.class) {
                accessInfo = RuntimeManager.session;
            }
            if (accessInfo != null) {
                EngineConfig pluginConfig = accessInfo.engineCfg;
                if (pluginConfig != null && pluginConfig.v1 != null) {
                    String host = pluginConfig.v1.domain;
                    String urlTemplate = pluginConfig.v1.path;
                    if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(urlTemplate)) {
                        // The #{version} placeholder is replaced by the plugin version and the
                        // result is joined to the host; template engine/#{version}/core.zip with
                        // version 2.1 gives engine/2.1/core.zip.
                        String formattedUrl = urlTemplate.replaceAll("\\#\\{version\\}", pluginVersion);
                        pluginUrl = PathJoiner.join(host, formattedUrl);
                    }
                }
            }
            // A missing URL fails the whole load and stops the loop; installs already started may
            // still call back, but once isLoading is false their progress and success are ignored.
            if (TextUtils.isEmpty(pluginUrl)) {
                LogUtils.file("SudRuntime2PkgTask", "engine plugin url can not be empty");
                notifyFailure(-1, "engine plugin url can not be empty");
                return;
            }
            // 下载插件
            PluginManagerHolder.pluginManager.loadPlugin(plugin, pluginUrl, new IndexedPluginCallback(this, i));
        }
    }

    /**
     * Marks the indexed plugin installed and refreshes progress, then decrements the counter
     * atomically, so that even when installs finish on different threads, only the call reaching
     * zero reports success.
     */
    public final void onPluginInstalled(int index) {
        if (pluginStates != null && pluginStates.size() > index) {
            ProgressState state = pluginStates.get(index);
            state.finished = true;
            updateProgress();
        }
        int left = pendingPlugins.decrementAndGet();
        LogUtils.file("SudRuntime2PkgTask", "pluginInstallSuccess wait count:" + left);
        if (left == 0) {
            notifySuccess();
        }
    }

    // 插件部分占后50%的进度，下载中的插件按80%折算
    public final void updateProgress() {
        if (pluginStates == null || pluginStates.size() == 0) {
            return;
        }
        // Each plugin is worth 50 / count points. With two plugins, one installed and one half
        // downloaded: 25 + 25 * 0.8 * 0.5 = 35, so progress is 50 + 35 = 85. A plugin whose total
        // is not positive adds nothing.
        double progressPerPlugin = 100 * 0.5 / pluginStates.size();
        double value = 0;
        for (int i = 0; i < pluginStates.size(); i++) {
            ProgressState state = pluginStates.get(i);
            if (state.finished) {
                value += progressPerPlugin;
                continue;
            }
            if (state.total <= 0) {
                continue;
            }
            // The double factors come first, so the division by total is floating point whatever
            // the field types; the int cast below truncates.
            double progress = progressPerPlugin * 0.8 * state.downloaded / state.total;
            value += progress;
        }
        progress = (int) (baseProgress + value);

        notifyProgress(2, 0, progress);
    }

    /**
     * Progress 100 is sent before isLoading is cleared, because notifyProgress() is silent once
     * the flag is false.
     */
    public final void notifySuccess() {
        if (isLoading) {
            notifyProgress(3, 0, 100);
            isLoading = false;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onSuccess(gameInfo, gameMeta);
            }
        }
    }

    public final void notifyFailure(int code, String message) {
        if (isLoading) {
            // Reports the error code at step 2 with the last progress, again before isLoading is
            // cleared.
            notifyProgress(2, code, progress);
            isLoading = false;
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onFailure(code, message);
            }
        }
    }

    /**
     * Reaches listeners only while loading, so no progress follows a terminal notification.
     */
    public final void notifyProgress(int loadingStep, int code, int progress) {
        if (isLoading) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onGameLoadingProgress(loadingStep, code, progress);
            }
        }
    }

    /**
     * Expects JSON with game_meta_str and game_signature_hash, parses the meta and checks the hash
     * over the meta string with the SDK public key. gameMeta and gameInfo.codeVersion are set
     * before the check, so they stay set when it fails; on false, failure has already been
     * notified.
     */
    public final boolean verifySignature(String signature) {
        try {
            JSONObject json = new JSONObject(signature);
            String gameMetaStr = json.getString("game_meta_str");
            String signatureHash = json.getString("game_signature_hash");
            gameMeta = GameMeta.parse(gameMetaStr);
            gameInfo.codeVersion = gameMeta.codeVersion;
            AuthResponse accessInfo;
            synchronized (RuntimeManager.class) {
                accessInfo = RuntimeManager.session;
            }

            boolean result = RSAUtil.verify(gameMetaStr, signatureHash, accessInfo.dataPublicKey);
            if (result) {
                return true;
            } else {
                String msg = "parseSignature pass; signature:" + signature;
                SudLogger.e(TAG, msg);
                LogUtils.file("SudRuntime2PkgTask", msg);
                notifyFailure(-1, msg);
                return false;
            }

        } catch (Exception e) {
            // Any parse error, missing key or exception from the check ends here and fails the
            // load with the signature text in the message.
            String msg = ErrorFormatter.format(e,
                    new StringBuilder("parseSignature fail; signature:").append(signature).append("\nerror:"));
            SudLogger.e(TAG, msg);
            LogUtils.file("SudRuntime2PkgTask", msg);
            notifyFailure(-1, msg);
            return false;
        }

    }

    /**
     * Reads manifest.json from the task's path and rewrites it only in load mode 1. Unless
     * isWXTransfer is true, each subpackage gets a root of its name plus a slash (level1 gives
     * level1/), and a plugins object is copied to resolvedPlugins. On any failure the trace is
     * printed and the manifest is returned without json set.
     */
    public static ManifestInfo buildManifest(GamePackageTask pkg) {
        ManifestInfo manifest = new ManifestInfo();
        File file = new File(pkg.path, "manifest.json");
        String content = FileIOUtils.readFile2String(file, StandardCharsets.UTF_8.toString());
        try {
            JSONObject config = new JSONObject(content);
            if (SudCore.loadMode() == 1) {
                // isWXTransfer为true时不处理分包
                manifest.wxTransfer = config.optBoolean("isWXTransfer");
                if (!manifest.wxTransfer) {
                    JSONArray subPkg = config.optJSONArray("subpackages");
                    if (subPkg != null && (subPkg.length() > 0)) {
                        for (int i = 0; i < subPkg.length(); i++) {
                            JSONObject subpackage = subPkg.getJSONObject(i);
                            String root = subpackage.getString("name");
                            subpackage.put("root", root + "/");
                        }
                    }
                }
                JSONObject plugins = config.optJSONObject("plugins");
                if (plugins != null) {
                    config.put("resolvedPlugins", plugins);
                }
            }
            manifest.json = config.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manifest;
    }

}
