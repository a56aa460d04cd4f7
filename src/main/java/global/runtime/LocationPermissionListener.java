/*
 * Resumes location startup once the game has answered each location permission query. Each answer
 * removes its permission from the module's pending set. When the set empties, the code checks that
 * fine or coarse access is granted, picks the best enabled provider and records an enabled
 * provider of the other kind as a fallback. It then schedules a LocationProviderSwitcher and
 * starts updates on the best provider; missing permissions or no usable provider stop updates
 * instead.
 */
package global.runtime;

import android.content.pm.PackageManager;
import android.location.Criteria;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.Iterator;

public final class LocationPermissionListener implements GameStateSource.PermissionCallback {

    public final LocationModule owner;

    public LocationPermissionListener(LocationModule owner) {
        this.owner = owner;
    }

    @Override
    public final void continueQuerySystemPermission(String key) {
        // Keys match case-insensitively; any other key is logged and leaves the pending set
        // unchanged, so it never triggers startup.
        if (key.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
            owner.pendingRequests.remove("android.permission.ACCESS_FINE_LOCATION");
        } else if (key.equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {
            owner.pendingRequests.remove("android.permission.ACCESS_COARSE_LOCATION");
        } else {
            String msg = "query system permission KEY_USER_GAME_AUTH_LOCATION but received " + key;
            SUDRuntimeLogJNI.Log(5, "rt_location_java", msg);
            Log.e("rt_location_java", msg);
            return;
        }
        // Nothing starts until both fine and coarse answers arrive, since
        // LocationPermissionRunnable adds both before asking.
        if (owner.pendingRequests.isEmpty()) {
            LocationModule locationModule2;
            boolean gpsEnabled;
            boolean networkEnabled;
            // Either permission is enough: updates stop only when neither fine nor coarse is
            // granted, that is, both checks return nonzero.
            if (ActivityCompat.checkSelfPermission(owner.gameSystem.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                LocationModule locationModule = owner;
                if (ActivityCompat.checkSelfPermission(locationModule.gameSystem.context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    locationModule.stopLocationUpdates();
                    return;
                }
            }
            Criteria criteria = new Criteria();
            // Cost is allowed, and altitude, bearing and speed are not needed.
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setSpeedRequired(false);
            // With enabledOnly true, only enabled providers are considered, and null means none
            // fits.
            String providerName = owner.locationManager.getBestProvider(criteria, true);
            gpsEnabled = owner.locationManager.isProviderEnabled("gps");
            networkEnabled = owner.locationManager.isProviderEnabled("network");
            // Startup needs a best provider and at least one of gps or network enabled. Otherwise
            // both provider states are logged as warnings and updates stop.
            if (providerName == null || (!gpsEnabled && !networkEnabled)) {
                String msg = "Location Service (GPS): " + gpsEnabled;
                SUDRuntimeLogJNI.Log(4, "rt_location_java", msg);
                Log.w("rt_location_java", msg);
                String msg2 = "Location Service (Network): " + networkEnabled;
                SUDRuntimeLogJNI.Log(4, "rt_location_java", msg2);
                Log.w("rt_location_java", msg2);
                owner.stopLocationUpdates();
                return;
            }
            // Pick an enabled provider of the other kind (gps <-> network) to switch to after a delay.
            Iterator<String> iterator = owner.locationManager.getProviders(true).iterator();
            // The first enabled provider whose name holds network when the best one holds gps, or
            // gps when it holds network, becomes the fallback. Example: best gps with enabled
            // [passive, gps, network] sets fallback to network. A best provider holding neither
            // name matches nothing.
            while (true) {
                if (iterator.hasNext()) {
                    String provider = iterator.next();
                    boolean containsGps = providerName.contains("gps");
                    boolean containsNet = providerName.contains("network");
                    if (containsGps && provider.contains("network") || containsNet && provider.contains("gps")) {
                        String msg3 = "Alternative Provider is set to " + providerName + " which is actived after " + owner.updateIntervalMillis + " MS";
                        SUDRuntimeLogJNI.Log(4, "rt_location_java", msg3);
                        Log.w("rt_location_java", msg3);
                        locationModule2 = owner;
                        locationModule2.alternateProvider = provider;
                        break;
                    }
                } else {
                    break;
                }
            }
            locationModule2 = owner;
            // alternateProvider is read from the module and not reset here, so a value set by an
            // earlier call also schedules the switch.
            if (locationModule2.alternateProvider != null) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one; the switcher runs after updateIntervalMillis.
                new Handler().postDelayed(new LocationProviderSwitcher(locationModule2, providerName), owner.updateIntervalMillis);
            }
            // Minimum time 0 and distance 0 ask for every fix to be delivered to the module's
            // listener.
            owner.locationManager.requestLocationUpdates(providerName, 0L, 0.0f, owner.locationUpdateListener);
        }
    }
}
