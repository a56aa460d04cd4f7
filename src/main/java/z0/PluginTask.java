/*
 * Shared state for one plugin load: the install bundle, package name, plugin manager and listener
 * list that callbacks such as PluginPackageCallback read and notify.
 */
package z0;

import android.os.Bundle;

import global.sud.op.runtime.core.SUDRTGamePluginManager;

import java.util.ArrayList;

public final class PluginTask {

    public static final String TAG = "SUDGI ".concat(PluginTask.class.getSimpleName());
    public final Bundle bundle;
    public final String packageName;
    public final ArrayList listeners = new ArrayList();

    public SUDRTGamePluginManager pluginManager;

    public PluginTask(Bundle bundle, String packageName, PluginLoadCallback callback) {
        this.bundle = bundle;
        this.packageName = packageName;
        // The list is always empty at this point, so the first callback is always added.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }


    public void notifyFailure(int errorCode, String errorMsg) {
        // The size is read once, so listeners added during the loop are not notified.
        for (int i = 0, size = listeners.size(); i < size; i++) {
            ((TaskListener) listeners.get(i)).onFailure(errorCode, errorMsg);
        }
    }

}
