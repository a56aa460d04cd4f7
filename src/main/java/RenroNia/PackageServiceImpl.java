/*
 * Runs game package installs, sub-package installs, removals and listings as tasks on the shared
 * executor, and lets callers cancel every outstanding one. Each request stores its task and Future
 * in a pair of weak maps, keyed by a nanoTime string or, for removals, by package name. Each task
 * is given the main-thread Handler and both maps. cancelPackageRequest walks the maps, cancels
 * each Future and notifies listeners of tasks that had not started. getPackagePath and
 * getGameConfig read the layout packagesDir/<name>/<subdir>/<name>.sp to find an installed package
 * and build its configuration.
 */
package RenroNia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import global.runtime.CoreHandle;
import global.sud.op.runtime.core.SUDRTGameConfig;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import util.RtLog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class PackageServiceImpl implements SUDRTGamePackageManager {
    public final File packagesDir;
    public final File cacheDir;
    public final Handler mainHandler;
    public final String manifestName;
    public final ExecutorService executor;
    /**
     * Keys are held weakly, so an entry stays only while its key string is strongly reachable
     * elsewhere. Installs and sub-package installs share one pair of maps.
     */
    public final WeakHashMap installFutures, installTasks, removeFutures, removeTasks, listFutures, listTasks;
    public CoreHandle coreHandle;

    public PackageServiceImpl(CoreHandle coreHandle,ExecutorService executor, File packageDir, File cacheDir) {

        this.mainHandler = new Handler(Looper.getMainLooper());
        installFutures = new WeakHashMap();
        installTasks = new WeakHashMap();
        removeFutures = new WeakHashMap();
        removeTasks = new WeakHashMap();
        listFutures = new WeakHashMap();
        listTasks = new WeakHashMap();

        this.executor = executor;
        this.packagesDir = packageDir;
        this.cacheDir = cacheDir;
        this.manifestName = "manifest.json";
        this.coreHandle=coreHandle;
    }

    @Override
    public final void installPackage(String packagePath,String gameId,InstallListener installListener) {
        // The nanoTime string is the request id; the task is stored before submit and the Future
        // after it, under the same id.
        String requestId = System.nanoTime()+"";
        PackageInstallTask task = new PackageInstallTask(mainHandler,installFutures,installTasks,requestId,packagePath,gameId,packagesDir,installListener,cacheDir);
        installTasks.put(requestId, task);
        installFutures.put(requestId, executor.submit(task));
    }


    @Override
    public final void installSubPackage(String packagePath, String gameId, String subPackageName, String hash,InstallListener installListener) {
        String requestId = System.nanoTime()+"";
        SubPackageInstallTask task = new SubPackageInstallTask(mainHandler,installFutures,installTasks,requestId,packagePath,packagesDir,gameId,subPackageName,hash,installListener);
        installTasks.put(requestId, task);
        installFutures.put(requestId,executor.submit(task));
    }


    @Override
    public final void removePackage(String packageName,RemoveListener removeListener) {
        // Removals are keyed by package name, so a second removal of the same package replaces the
        // first one's entries in both maps.
        File targetPackagePath = new File(packagesDir, packageName);
        DeleteTask task = new DeleteTask(mainHandler,removeFutures,removeTasks,packageName,targetPackagePath,removeListener,cacheDir);
        removeTasks.put(packageName, task);
        removeFutures.put(packageName, executor.submit(task));
    }

    @Override
    public final void listPackage(ListListener listListener) {
        String requestId = System.nanoTime()+"";
        ListPackagesTask task = new ListPackagesTask(this,mainHandler,listFutures,listTasks,requestId,packagesDir,listListener);
        listTasks.put(requestId, task);
        listFutures.put(requestId,executor.submit(task));
    }

    @Override
    public final void cancelPackageRequest() {
        // Each group is handled in turn. cancel(true) interrupts a running task, and a listener is
        // told here only when cancellation succeeded and the task had not yet started. This
        // callback runs on the calling thread, not through mainHandler.
        Iterator cancelTasks = this.installFutures.entrySet().iterator();

        String requestId;
        BasePackageInstallTask task;
        while(cancelTasks.hasNext()) {
            Map.Entry<String, Future> entry = (Map.Entry)cancelTasks.next();
            if ((entry.getValue()).cancel(true)) {
                requestId = entry.getKey();
                task = (BasePackageInstallTask)this.installTasks.get(requestId);
                if (task != null && !task.started) {
                    task.callback.onInstallFailure(new Throwable("installation cancelled"));
                }
            }
        }

        // The maps are cleared whether or not each cancel succeeded, so later calls no longer see
        // these requests.
        this.installFutures.clear();
        this.installTasks.clear();
        cancelTasks = this.removeFutures.entrySet().iterator();

        while(cancelTasks.hasNext()) {
            Map.Entry<String, Future> entry = (Map.Entry)cancelTasks.next();
            if ((entry.getValue()).cancel(true)) {
                requestId = entry.getKey();
                DeleteTask removeTask = (DeleteTask)this.removeTasks.get(requestId);
                // DeleteTask is checked through its running flag rather than started.
                if (removeTask != null && !removeTask.running) {
                    removeTask.callback.onRemoveFailure(new Throwable("removing cancelled"));
                }
            }
        }

        this.removeFutures.clear();
        this.removeTasks.clear();
        cancelTasks = this.listFutures.entrySet().iterator();

        while(cancelTasks.hasNext()) {
            Map.Entry<String, Future> entry = (Map.Entry)cancelTasks.next();
            if ((entry.getValue()).cancel(true)) {
                requestId = entry.getKey();
                ListPackagesTask listTask = (ListPackagesTask)this.listTasks.get(requestId);
                if (listTask != null && !listTask.started) {
                    listTask.listener.onListFailure(new Throwable("listing cancelled"));
                }
            }
        }

        this.listFutures.clear();
        this.listTasks.clear();
    }

    @Override
    public final String getPackagePath(String packageName) {
        File packageDir = new File(packagesDir, packageName);

        // The first sub-directory of the package directory holds the installed package.
        File subDir = null;
        File[] files;
        // File.listFiles gives no order, so with several sub-directories the one picked is not
        // fixed.
        if (packageDir.isDirectory() && (files = packageDir.listFiles()) != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    subDir = file;
                    break;
                }
            }
        }


        if (null == subDir)
            return null;
        // A package counts as installed only when that sub-directory holds <name>.sp; e.g.
        // packagesDir/game1/v1/game1.sp.
        File targetDir = new File(subDir, packageName + ".sp");
        if (targetDir.exists())
            return targetDir.getAbsolutePath();
        return null;
    }

    @Override
    public final SUDRTGameConfig getGameConfig(String packageName,String locale) {
        String appPath = getPackagePath(packageName);

        // A null path means no installed package was found, and the caller gets null.
        if (null == appPath)
            return null;
        if (!new File(appPath).exists())
        {
            RtLog.log(5, "runtime_manager_package", "appPath is not exist");
            Log.e("runtime_manager_package", "appPath is not exist");
            return null;
        }else {
            try {
                // The config is built from the .sp directory and the manifest.json inside it.
                return new GameConfig(coreHandle, packageName, new File(appPath), new File(appPath, manifestName), locale);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If construction throws, the stack trace is printed and an empty GameConfig is
            // returned instead of null.
            return new GameConfig();
        }
    }

}
