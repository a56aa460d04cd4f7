/*
 * Tells the registered permission listener about fine and coarse location access before the
 * location module queries them. Both permissions are first marked pending in the module, then each
 * is reported with its current grant state and whether the gps provider is enabled. The pending
 * set is later drained by continueQuerySystemPermission in LocationPermissionListener. Without a
 * listener the attempt is logged and location updates stop.
 */
package global.runtime;

import android.util.Log;

import androidx.core.app.ActivityCompat;

public final class LocationPermissionRunnable implements Runnable {

    public final String key;

    public final LocationModule locationModule;

    public LocationPermissionRunnable(LocationModule locationModule, String key) {
        this.locationModule = locationModule;
        this.key = key;
    }

    @Override
    public final void run() {
        int accessFinePermissionGranted;
        int rawGrantResult;
        boolean gpsEnabled;
        if (locationModule.permissionListener != null) {
            // Both entries are added before either listener call, so an early answer for one
            // cannot empty the set and start updates while the other is still unanswered.
            locationModule.pendingRequests.add("android.permission.ACCESS_FINE_LOCATION");
            locationModule.pendingRequests.add("android.permission.ACCESS_COARSE_LOCATION");
            accessFinePermissionGranted = ActivityCompat.checkSelfPermission(locationModule.gameSystem.context, "android.permission.ACCESS_FINE_LOCATION");
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted; the listener
            // receives 1 for granted and 2 otherwise.
            boolean value = accessFinePermissionGranted == 0;
            // The gps provider state is read once and passed with both permission queries.
            gpsEnabled = locationModule.locationManager.isProviderEnabled("gps");
            locationModule.permissionListener.beforeQuerySystemPermission(locationModule.locationPermissionListener, key, "android.permission.ACCESS_FINE_LOCATION", locationModule.gameSystem.appId, value ? 1 : 2, gpsEnabled);
            rawGrantResult = ActivityCompat.checkSelfPermission(locationModule.gameSystem.context, "android.permission.ACCESS_COARSE_LOCATION");
            value = rawGrantResult == 0;
            accessFinePermissionGranted = value ? 1 : 2;
            locationModule.permissionListener.beforeQuerySystemPermission(locationModule.locationPermissionListener, key, "android.permission.ACCESS_COARSE_LOCATION", locationModule.gameSystem.appId, accessFinePermissionGranted, gpsEnabled);
            return;
        }
        SUDRuntimeLogJNI.Log(5, "rt_location_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
        Log.e("rt_location_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
        locationModule.stopLocationUpdates();
    }
}
