/*
 * Ties the compass controller's native object and sensors to state transitions reported by a
 * GameStateSource. Moving from state 0 to 1 creates the native object before the change, reaching
 * state 0 stops sensors first and destroys it afterwards, and a failed 0-to-1 change destroys it
 * at once.
 */
package global.runtime;

public final class CompassStateListener implements GameStateSource.StateListener {
    public final CompassModule owner;

    public CompassStateListener(CompassModule owner) {
        this.owner = owner;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            CompassModule compassController = this.owner;
            compassController.nativeCreate(compassController.gameSystem.getJNIPtr());
        } else if (newState == 0) {
            CompassModule.stopSensors(this.owner);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // Going from 1 to 2 restarts sensors only if the compass was started; arriving at 1 from
        // any state other than 0 stops them when they were requested.
        if (newState != 0) {
            if (newState != 1) {
                if (newState == 2 && oldState == 1 && this.owner.compassStarted) {
                    CompassModule.startSensors(this.owner);
                    return;
                }
                return;
            }
            if (oldState != 0 && this.owner.sensorsRegistered) {
                CompassModule.stopSensors(this.owner);
                return;
            }
            return;
        }
        // Both flags are cleared before nativeDestroy, so no flag outlives the destroyed native
        // object.
        this.owner.sensorsRegistered = false;
        this.owner.compassStarted = false;
        CompassModule compassController = this.owner;
        compassController.nativeDestroy(compassController.gameSystem.getJNIPtr());
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable throwable) {
        if (oldState == 0 && newState == 1) {
            this.owner.sensorsRegistered = false;
            this.owner.compassStarted = false;
            CompassModule compassController = this.owner;
            compassController.nativeDestroy(compassController.gameSystem.getJNIPtr());
        }
    }
}
