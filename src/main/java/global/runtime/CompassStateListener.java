/*
 * Ties the compass controller's native object and sensors to state transitions reported by a
 * GameStateSource. Moving from state 0 to 1 creates the native object before the change, reaching
 * state 0 stops sensors first and destroys it afterwards, and a failed 0-to-1 change destroys it
 * at once.
 */
package global.runtime;

public final class CompassStateListener implements GameStateSource.StateListener {
    public final CompassController owner;

    public CompassStateListener(CompassController owner) {
        this.owner = owner;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            CompassController compassController = this.owner;
            compassController.nativeCreate(compassController.jniHandle.getJNIPtr());
        } else if (newState == 0) {
            CompassController.stopSensors(this.owner);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // Going from 1 to 2 restarts sensors only if the compass was started; arriving at 1 from
        // any state other than 0 stops them when they were requested.
        if (newState != 0) {
            if (newState != 1) {
                if (newState == 2 && oldState == 1 && this.owner.compassStarted) {
                    CompassController.startSensors(this.owner);
                    return;
                }
                return;
            }
            if (oldState != 0 && this.owner.sensorsRequested) {
                CompassController.stopSensors(this.owner);
                return;
            }
            return;
        }
        // Both flags are cleared before nativeDestroy, so no flag outlives the destroyed native
        // object.
        this.owner.sensorsRequested = false;
        this.owner.compassStarted = false;
        CompassController compassController = this.owner;
        compassController.nativeDestroy(compassController.jniHandle.getJNIPtr());
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable throwable) {
        if (oldState == 0 && newState == 1) {
            this.owner.sensorsRequested = false;
            this.owner.compassStarted = false;
            CompassController compassController = this.owner;
            compassController.nativeDestroy(compassController.jniHandle.getJNIPtr());
        }
    }
}
