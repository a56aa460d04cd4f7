/*
 * Serves location requests from native code through the Android LocationManager and returns each
 * fix to native as JSON. _getLocation extends the stopAtMillis deadline and posts a
 * LocationPermissionRunnable. Fixes arrive through LocationUpdateListener at reportLocation, which
 * forwards each one and removes the listener once the deadline has passed. stopLocationUpdates
 * clears the deadline, removes the listener and sends native a null result.
 */
package global.runtime;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationModule extends ModuleLocationJNI {
    public final ArrayList pendingRequests;
    public final LocationManager locationManager;
    public GameStateSource.PermissionListener permissionListener;
    /**
     * Provider name that LocationProviderSwitcher includes in its switch message.
     */
    public String alternateProvider = null;
    public final int updateIntervalMillis = 3000;
    public final GameSystemJNI gameSystem;
    public final LocationPermissionListener locationPermissionListener;

    public LocationModule(final GameSystemJNI gameSystem) {
        this.locationPermissionListener = new LocationPermissionListener(this);
        // Zero means no active deadline, so any fix satisfies the stop check in reportLocation.
        this.stopAtMillis = 0;
        this.locationUpdateListener = new LocationUpdateListener(this);
        this.gameSystem = gameSystem;
        this.pendingRequests = new ArrayList();
        this.locationManager = (LocationManager)gameSystem.context.getSystemService(Context.LOCATION_SERVICE);
        gameSystem.addGameStateChangeListener(new LocationStateListener(this));
    }

    public final void stopLocationUpdates() {
        this.stopAtMillis = 0L;
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.locationUpdateListener);
        }
        // Native receives a null payload when updates end this way.
        this.nativeOnGetLocation(this.gameSystem.getJNIPtr(),null);
    }

     /**
      * Deadline on the SystemClock.elapsedRealtime clock; the first fix that arrives at or after
      * it removes the update listener.
      */
     public long stopAtMillis;
     public final LocationUpdateListener locationUpdateListener;

     public static void reportLocation(final LocationModule locationService, final Location location) {
        // The fix that arrives past the deadline is still reported; only later updates are
        // stopped. For example, with a deadline of 10000 a fix at 10500 removes updates and its
        // JSON is still sent.
        if (locationService.stopAtMillis <= SystemClock.elapsedRealtime()) {
            locationService.stopAtMillis = 0L;
            locationService.locationManager.removeUpdates(locationService.locationUpdateListener);
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("speed", location.getSpeed());
            jsonObject.put("accuracy", location.getAccuracy());
            jsonObject.put("altitude", location.getAltitude());
            // getVerticalAccuracyMeters needs API 26, so older versions report 0.
            // horizontalAccuracy repeats the accuracy value.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                jsonObject.put("verticalAccuracy",location.getVerticalAccuracyMeters());
            }else{
                jsonObject.put("verticalAccuracy",0);
            }
            jsonObject.put("horizontalAccuracy", location.getAccuracy());
        }
        catch (JSONException e) {
            e.printStackTrace();
            locationService.stopLocationUpdates();
        }
        locationService.nativeOnGetLocation(locationService.gameSystem.getJNIPtr(),jsonObject.toString());
    }


    @Override
    public final void _getLocation(String domain, boolean highAccuracy, boolean instantLocation, long cacheExpiryMillis) {
        // Only a later deadline replaces the current one, so overlapping requests keep the longest
        // window. domain is passed on to the permission runnable; highAccuracy and instantLocation
        // are not read here.
        if(cacheExpiryMillis > this.stopAtMillis) {
            this.stopAtMillis = cacheExpiryMillis;
        }
        new Handler(Looper.getMainLooper()).post(new LocationPermissionRunnable(this, domain));
    }
}
