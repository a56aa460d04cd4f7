/*
 * Finishes a network-type query that was waiting on the phone-state permission, answering the
 * native side with the current type or with an authorization failure.
 */
package global.runtime;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkTypeCallback implements GameStateSource.PermissionCallback {
    public final NetworkModule module;

    public NetworkTypeCallback(NetworkModule networkModule) {
        this.module = networkModule;
    }

    @Override
    public final void continueQuerySystemPermission(String permName) {
        // Acts only for the phone-state permission with a non-empty queue. The front entry is
        // removed then even if it is not 0, but only a 0 entry leads to an answer.
        if (permName.equalsIgnoreCase("android.permission.READ_PHONE_STATE") && this.module.pendingQueries.size() > 0 && this.module.pendingQueries.remove(0).intValue() == 0) {
            // If fillNetworkInfo or the networkType lookup
            // throws JSONException, none is reported.
            if (ActivityCompat.checkSelfPermission(this.module.gameSystem.context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                long jniPtr = this.module.gameSystem.getJNIPtr();
                String networkType = "none";
                try {
                    JSONObject info = new JSONObject();
                    this.module.fillNetworkInfo(info);
                    networkType = info.getString("networkType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.module.nativeNetworkOnGetType(jniPtr, networkType);
            } else {
                this.module.nativeNetworkOnGetType(this.module.gameSystem.getJNIPtr(), "authorization failure");
            }
        }
    }
}
