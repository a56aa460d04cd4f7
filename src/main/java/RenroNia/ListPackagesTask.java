/*
 * Scans packagesDir on a worker thread and builds one Bundle for each subdirectory the resolver
 * maps to a package path. Each bundle holds the directory name as rt_package_game_id and that path
 * as rt_package_content_path. The result, or an interruption, goes back through the handler as
 * ListSuccessNotifier or ListInterruptedNotifier, and both clear the key from the registries.
 */
package RenroNia;

import android.os.Bundle;
import android.os.Handler;

import global.runtime.GamePackageManager;

import java.io.File;
import java.util.HashSet;
import java.util.WeakHashMap;

public final class ListPackagesTask implements Runnable {
    public final GamePackageManager.ListListener listener;
    public final WeakHashMap primaryRegistry;
    public final File packagesDir;
    public final WeakHashMap secondaryRegistry;
    public final PackageServiceImpl resolver;
    public final String key;
    public boolean started = false;
    public final Handler handler;

    public ListPackagesTask(PackageServiceImpl pathResolver, Handler handler, WeakHashMap primaryMap, WeakHashMap secondaryMap, String registryKey, File file, GamePackageManager.ListListener listListener) {
        this.resolver = pathResolver;
        this.handler = handler;
        this.primaryRegistry = primaryMap;
        this.secondaryRegistry = secondaryMap;
        this.key = registryKey;
        this.packagesDir = file;
        this.listener = listListener;
    }

    @Override
    public final void run() {
        this.started = true;
        this.packagesDir.getAbsolutePath();
        HashSet resultSet = new HashSet();
        // A missing directory, a plain file or a null listFiles result all give an empty array,
        // which is still reported as success.
        if (this.packagesDir.exists() && this.packagesDir.isDirectory()) {
            File[] files = this.packagesDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The interrupt flag is checked before each entry, so interrupting the worker
                    // thread stops the scan at the next file and no success is reported.
                    if (Thread.currentThread().isInterrupted()) {
                        this.handler.post(new ListInterruptedNotifier(this));
                        return;
                    }
                    if (file.isDirectory()) {
                        String name = file.getName();
                        String packagePath = this.resolver.getPackagePath(name);
                        // Directories for which the resolver returns null are left out of the
                        // results.
                        if (packagePath != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("rt_package_game_id", name);
                            bundle.putString("rt_package_content_path", packagePath);
                            resultSet.add(bundle);
                        }
                    }
                }
            }
        }
        // Bundle does not override equals, so the HashSet keeps every bundle, and the order of the
        // array is unspecified.
        Bundle[] results = new Bundle[resultSet.size()];
        resultSet.toArray(results);
        this.handler.post(new ListSuccessNotifier(this, results));
    }
}
