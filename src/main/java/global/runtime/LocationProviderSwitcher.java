/*
 * Moves location updates off the old provider. It removes the shared update listener, logs the
 * switch to both the runtime log and the Android log, then re-requests updates from the "network"
 * provider with no minimum time or distance.
 */
package global.runtime;

public final class LocationProviderSwitcher implements Runnable {
    public final String oldProvider;
    public final LocationModule locationService;

    public LocationProviderSwitcher(final LocationModule locationService, final String oldProvider) {
        this.locationService = locationService;
        this.oldProvider = oldProvider;
    }

    @Override
    public final void run() {
        // Removing the listener first keeps it from receiving fixes from both providers at once.
        this.locationService.locationManager.removeUpdates(this.locationService.locationUpdateListener);
        final String warning = "Best Provider(" + this.oldProvider + ") is switched to Alternate Provider(" + this.locationService.alternateProvider + ")";
        SUDRuntimeLogJNI.Log(4,"rt_location_java",warning);
        android.util.Log.w("rt_location_java",warning);
        this.locationService.locationManager.requestLocationUpdates("network", 0L, 0.0f, this.locationService.locationUpdateListener);
    }
}
