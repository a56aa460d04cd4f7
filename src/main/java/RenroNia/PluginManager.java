/*
 * Runs plugin package install, list and uninstall requests as tasks on the supplied
 * ExecutorService and collects the listeners waiting on each one. Each pending request is a small
 * map with "task", "listeners" and "future" entries. Installs are keyed by provider plus optional
 * version, uninstalls by the package file's absolute path, and the single list request fills
 * pendingLists directly. A repeat request for the same key only adds its listener, so one task
 * serves every caller. Files sit flat under pluginRoot, and cancelPluginRequest empties all three
 * maps at once.
 */
package RenroNia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import core.ListDispatcher;
import global.runtime.PluginPackageManager;
import global.sud.op.runtime.core.SUDRTGamePluginManager;
import impl.PackageScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

import util.FileUtils;

public final class PluginManager implements SUDRTGamePluginManager {
    public final InstallNotifier installCallback;
    /**
     * An entry's presence under provider or provider_version is what makes a later
     * installPluginPackage call join the running task instead of starting another.
     */
    public final HashMap pendingInstalls;
    /**
     * Holds at most one list request, stored under this map's own "task", "listeners" and "future"
     * keys rather than under a request key.
     */
    public final HashMap pendingLists;
    public final HashMap pendingUninstalls;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final File pluginRoot;
    public final ListDispatcher listCallback;
    public final UninstallNotifier uninstallCallback;

    public PluginManager(ExecutorService executorService, File rootDir) {
        this.pendingInstalls = new HashMap();
        this.pendingLists = new HashMap();
        this.pendingUninstalls = new HashMap();
        // Bound to the main looper and handed to every task created here; UninstallTask, for one,
        // posts its outcome through it.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.installCallback = new InstallNotifier(this);
        this.listCallback = new ListDispatcher(this);
        this.uninstallCallback = new UninstallNotifier(this);
        this.executor = executorService;
        this.pluginRoot = rootDir;
    }

    /**
     * Returns a copy of the request with rt_plugin_package_path added, or null when the provider
     * is empty or the package file is missing. The detail JSON blocks the result only when it was
     * read and lacks rt_plugin_package_hash; if readJson gives null, the lookup still goes on to
     * the package-file check. Example: provider "chess", version "2" checks
     * pluginRoot/chess_2.detail.json and pluginRoot/chess_2.
     */
    @Override
    public final Bundle getPluginInfo(Bundle request) {
        Bundle details;
        String provider = request.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            return null;
        }
        String version = request.getString("version");
        File detailFile = getDetailJsonFile(provider, version);
        JSONObject json = FileUtils.readJson(detailFile);
        if (json != null && TextUtils.isEmpty(json.optString("rt_plugin_package_hash"))) {
            return null;
        }
        File packageFile = getPackageFile(provider, version);
        if (packageFile.exists()) {
            details = new Bundle(request);
            details.putString("rt_plugin_package_path", packageFile.getAbsolutePath());
            return details;
        }
        return null;
    }


    /**
     * Bad provider or package path is reported synchronously through onInstallFailure. Otherwise
     * the registry joins an in-flight install for the same key, or a new PluginInstaller starts
     * with a copy of the request extended by plugin_detail_json_path and path, the destination
     * files under pluginRoot.
     */
    @Override
    public final void installPluginPackage(Bundle bundle, PluginPackageManager.InstallListener listener) {
        String provider = bundle.getString("provider", "");
        if (TextUtils.isEmpty(provider)) {
            listener.onInstallFailure(bundle, new IllegalArgumentException("invalid parameter GAME_CONFIG_PLUGIN_PROVIDER"));
            return;
        }
        if (TextUtils.isEmpty(bundle.getString("rt_plugin_package_path", ""))) {
            listener.onInstallFailure(bundle, new IllegalArgumentException("invalid parameter KEY_PLUGIN_PACKAGE_PATH"));
            return;
        }
        String version = bundle.getString("version");
        // Provider "chess" with version "2" gives "chess_2"; a missing or empty version gives
        // "chess", the same naming getPackageFile uses.
        String providerVersionKey = !TextUtils.isEmpty(version) ? provider + "_" + version : provider;
        // Check if there's already a pending install for this provider+version
        Map pendingSet = (Map) this.pendingInstalls.get(providerVersionKey);
        if (pendingSet != null) {
            // Add this listener to the existing pending install
            ((List) pendingSet.get("listeners")).add(listener);
            return;
        }
        // Create new pending install for this provider+version
        Bundle requestBundle = new Bundle(bundle);
        requestBundle.putString("plugin_detail_json_path", getDetailJsonFile(provider, version).getAbsolutePath());
        requestBundle.putString("path", getPackageFile(provider, version).getAbsolutePath());
        PluginInstaller installTask = new PluginInstaller(this.mainHandler, requestBundle, this.installCallback);
        HashMap pendingInstall = new HashMap();
        pendingInstall.put("task", installTask);
        ArrayList<PluginPackageManager.InstallListener> listeners = new ArrayList<>(Collections.singletonList(listener));
        pendingInstall.put("listeners", listeners);
        pendingInstall.put("future", this.executor.submit(installTask));
        this.pendingInstalls.put(providerVersionKey, pendingInstall);
        return;
    }



    /**
     * Only one list scan runs at a time: a new listener joins an existing listeners list,
     * otherwise a PackageScanner over pluginRoot is started and its task, listeners and future are
     * stored.
     */
    @Override
    public final void listPlugin(PluginPackageManager.PluginListListener listListener) {
        // The presence of "listeners" marks a scan in flight; once cancelPluginRequest clears the
        // map, the next call starts a fresh scan.
        List waiting = (List) this.pendingLists.get("listeners");
        if (waiting != null) {
            waiting.add(listListener);
            return;
        }
        PackageScanner scanTask = new PackageScanner(this.mainHandler, this.pluginRoot, this.listCallback);
        this.pendingLists.put("task", scanTask);
        List listeners = new ArrayList(Collections.singletonList(listListener));
        this.pendingLists.put("listeners", listeners);
        Future future = this.executor.submit(scanTask);
        this.pendingLists.put("future", future);
    }

    /**
     * A missing provider goes straight to onUninstallFailure. Otherwise requests that resolve to
     * the same package file share one UninstallTask, which deletes the detail JSON and then the
     * package.
     */
    @Override
    public final void uninstallPluginPackage(Bundle bundle, PluginPackageManager.PluginUninstallListener uninstallListener) {
        String providerName = bundle.getString("provider", "");
        if (TextUtils.isEmpty(providerName)) {
            uninstallListener.onUninstallFailure(new IllegalArgumentException("invalid parameter GAME_CONFIG_PLUGIN_PROVIDER"));
        } else {
            String version = bundle.getString("version");
            File packageFile = getPackageFile(providerName, version);
            String path = packageFile.getAbsolutePath();
            Map uninstallSet = (Map) this.pendingUninstalls.get(path);
            if (uninstallSet == null) {
                File detailFile = getDetailJsonFile(providerName, version);
                UninstallTask uninstallTask = new UninstallTask(this.mainHandler, packageFile, detailFile, this.uninstallCallback);
                HashMap<String, Object> uninstallEntry = new HashMap<String, Object>();
                uninstallEntry.put("task", uninstallTask);
                uninstallEntry.put("listeners", new ArrayList<PluginPackageManager.PluginUninstallListener>(Collections.singletonList(uninstallListener)));
                Future<?> future = this.executor.submit(uninstallTask);
                uninstallEntry.put("future", future);
                this.pendingUninstalls.put(path, uninstallEntry);
            } else {
                ((List) uninstallSet.get("listeners")).add(uninstallListener);
            }
        }
    }

    /**
     * Futures are cancelled with interruption. Install, list and uninstall listeners receive a
     * CancellationException("user cancel"). Install failures carry the task's requestBundle, the
     * copy with the added path keys.
     */
    @Override
    public final void cancelPluginRequest() {
        // Cancel pending installs and notify their listeners
        HashMap installsSnapshot = new HashMap();
        for (Object entryObj : this.pendingInstalls.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            installsSnapshot.put(entry.getKey(), entry.getValue());
        }
        // The map is copied and cleared before any listener runs. A listener that issues a new
        // request then starts a fresh task instead of joining a cancelled entry, and no loop walks
        // a map that a listener can change.
        this.pendingInstalls.clear();
        for (Object entryObj : installsSnapshot.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Map pendingInstall = (Map) entry.getValue();
            Future future = (Future) pendingInstall.get("future");
            future.cancel(true);

            PluginInstaller installTask = (PluginInstaller) pendingInstall.get("task");
            Bundle bundleData = installTask.bundle;

            List listeners = (List) pendingInstall.get("listeners");
            for (Object listenerObj : listeners) {
                PluginPackageManager.InstallListener listener = (PluginPackageManager.InstallListener) listenerObj;
                listener.onInstallFailure(bundleData, new CancellationException("user cancel"));
            }
        }

        // Stop the list loading and notify listeners
        HashMap pendingList = new HashMap();
        for (Object entryObj : this.pendingLists.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            pendingList.put(entry.getKey(), entry.getValue());
        }
        this.pendingLists.clear();

        Future listFuture = (Future) pendingList.get("future");
        if (listFuture != null) {
            listFuture.cancel(true);
        }

        List listListeners = (List) pendingList.get("listeners");
        if (listListeners != null) {
            for (Object listenerObj : listListeners) {
                PluginPackageManager.PluginListListener listener = (PluginPackageManager.PluginListListener) listenerObj;
                listener.onListFailure(new CancellationException("user cancel"));
            }
        }

        // Cancel pending uninstalls
        for (Object entryObj : this.pendingUninstalls.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Map pendingUninstall = (Map) entry.getValue();
            Future uninstallFuture = (Future) pendingUninstall.get("future");
            uninstallFuture.cancel(true);

            List uninstallListeners = (List) pendingUninstall.get("listeners");
            for (Object listenerObj : uninstallListeners) {
                PluginPackageManager.PluginUninstallListener listener = (PluginPackageManager.PluginUninstallListener) listenerObj;
                listener.onUninstallFailure(new CancellationException("user cancel"));
            }
        }
        // Uninstall entries are cleared after the loop.
        this.pendingUninstalls.clear();
    }




    /**
     * Metadata file beside the package: pluginRoot/chess.detail.json with no version,
     * pluginRoot/chess_2.detail.json for version "2".
     */
    public final File getDetailJsonFile(String providerName, String version) {
        if (TextUtils.isEmpty(version)) {
            return new File(this.pluginRoot, providerName + ".detail.json");
        }
        return new File(this.pluginRoot, providerName + "_" + version + ".detail.json");
    }

    /**
     * Uses the same provider[_version] name without a suffix, so the package and its detail JSON
     * always sit side by side in pluginRoot.
     */
    public final File getPackageFile(String providerName, String version) {
        if (TextUtils.isEmpty(version)) {
            return new File(this.pluginRoot, providerName);
        }
        return new File(this.pluginRoot, providerName + "_" + version);
    }
}
