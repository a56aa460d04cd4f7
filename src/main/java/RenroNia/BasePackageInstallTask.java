/*
 * Holds what the install tasks share: the handler outcomes are posted to, the two weak registries
 * listing the task under key, the source package path and the callback.
 */
package RenroNia;

import android.os.Handler;

import global.runtime.GamePackageManager;

import java.util.WeakHashMap;

public abstract class BasePackageInstallTask implements Runnable {
    public final GamePackageManager.InstallListener callback;
    public final Handler handler;
    public final String key;
    public final WeakHashMap primaryRegistry;
    public final String packagePath;
    public final WeakHashMap secondaryRegistry;
    /**
     * Subclasses set this as the very first step of run, before any validation.
     */
    public boolean started = false;

    public BasePackageInstallTask(Handler handler, WeakHashMap primaryRegistry, WeakHashMap secondaryRegistry, String key, String packagePath, GamePackageManager.InstallListener callback) {
        this.handler = handler;
        this.primaryRegistry = primaryRegistry;
        this.secondaryRegistry = secondaryRegistry;
        this.key = key;
        this.packagePath = packagePath;
        this.callback = callback;
    }
}
