/*
 * Runs a network-type query on the main looper. Without a permission listener, native immediately
 * receives "authorization failure". Otherwise the query is recorded in pendingQueries and handed
 * to the listener together with NetworkTypeCallback, the READ_PHONE_STATE permission name, the
 * appId and the current grant status.
 */
package global.runtime;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public final class NetworkTypeQueryTask implements Runnable {
    public final NetworkModule networkService;

    public NetworkTypeQueryTask(final NetworkModule networkService) {
        this.networkService = networkService;
    }

    @Override
    public final void run() {
        if (this.networkService.permissionListener == null) {
            SUDRuntimeLogJNI.Log(5,"rt_network_java","no authorized listening,refer to setGameQuerySystemPermissionListener");
            android.util.Log.e("rt_network_java","no authorized listening,refer to setGameQuerySystemPermissionListener");
            this.networkService.nativeNetworkOnGetType(this.networkService.gameSystem.getJNIPtr(),"authorization failure");
        }
        else {
            this.networkService.pendingQueries.add(0);
            // The status argument is 1 when READ_PHONE_STATE is already granted and 2 when it is
            // not.
            final boolean granted = ActivityCompat.checkSelfPermission(this.networkService.gameSystem.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            this.networkService.permissionListener.beforeQuerySystemPermission(this.networkService.networkTypeCallback, "getNetWorkType", "android.permission.READ_PHONE_STATE", this.networkService.gameSystem.appId, (granted?1:2), true);
        }
    }
}
