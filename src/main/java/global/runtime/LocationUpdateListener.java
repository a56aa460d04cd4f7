/*
 * Hands each location fix to LocationModule.reportLocation; provider and status changes are
 * ignored.
 */
package global.runtime;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationUpdateListener implements LocationListener {
    /**
     * Set once in the constructor, so every fix this listener receives is reported against the
     * same LocationModule.
     */
    public final LocationModule owner;

    public LocationUpdateListener(LocationModule owner) {
        this.owner = owner;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // reportLocation is static and receives the owner explicitly, along with the Location
        // object exactly as the framework delivered it.
        LocationModule.reportLocation(this.owner, location);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
