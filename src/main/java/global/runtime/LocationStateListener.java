/*
 * Drives the location module's native lifecycle from game state transitions. Before a 0 to 1 move
 * the native side is created. Before any move into 0, if a location manager exists, the module's
 * deadline is zeroed and location updates are removed. After the move into 0, and after a
 * failed 0 to 1 move, the native side is destroyed.
 */
package global.runtime;

import android.location.LocationManager;

public final class LocationStateListener implements GameStateSource.StateListener {

    public final LocationModule owner;

    public LocationStateListener(LocationModule owner) {
        this.owner = owner;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            LocationModule locationModule = owner;
            locationModule.nativeCreate(locationModule.gameSystem.getJNIPtr());
            return;
        }
        LocationModule locationModule;
        LocationManager manager;
        if (newState == 0 && (manager = (locationModule = owner).locationManager) != null) {
            // Zeroing stopAtMillis here happens before nativeDestroy runs in onStateChanged.
            locationModule.stopAtMillis = 0L;
            manager.removeUpdates(locationModule.locationUpdateListener);
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            LocationModule locationModule = owner;
            locationModule.nativeDestroy(locationModule.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable throwable) {
        if (oldState == 0 && newState == 1) {
            LocationModule locationModule = owner;
            locationModule.nativeDestroy(locationModule.gameSystem.getJNIPtr());
        }
    }
}
