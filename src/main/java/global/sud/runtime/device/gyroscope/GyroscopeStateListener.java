/*
 * Couples the gyroscope to game state transitions. The native object is created before 0 to 1 and
 * destroyed when state 0 is reached or when that first transition fails. A 2 to 1 change
 * unregisters the sensor but keeps rate, which serves both as the started marker and as the rate
 * used to register again on the next 1 to 2 change.
 */
package global.sud.runtime.device.gyroscope;

import global.runtime.GameStateSource;

public final class GyroscopeStateListener implements GameStateSource.StateListener {
    public final GyroscopeImpl device;

    public GyroscopeStateListener(GyroscopeImpl gyroscopeImpl) {
        this.device = gyroscopeImpl;
    }

    @Override
    public void preStateChange(int preState, int nextState) {
        if (preState == 0 && nextState == 1) {
            this.device.nativeCreate(this.device.gameSystem.getJNIPtr());
        } else if (nextState == 0) {
            // Unregisters ahead of the move to state 0, before onStateChanged clears the rate and
            // destroys the native object.
            GyroscopeImpl.stopSensor(this.device);
        }
    }

    @Override
    public void onStateChanged(int preState, int nextState) {
        if (nextState == 1) {
            if (preState == 2) {
                GyroscopeImpl.stopSensor(this.device);
            }
        } else if (nextState == 2) {
            // Re-register with the stored rate if the gyroscope was started before
            if (preState == 1 && this.device.rate > 0) {
                GyroscopeImpl.startSensor(this.device, this.device.rate);
            }
        } else if (nextState == 0) {
            // Resetting rate and enabled means a later start request begins from scratch.
            this.device.rate = 0;
            this.device.enabled = false;
            this.device.nativeDestroy(this.device.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int preState, int nextState, Throwable cause) {
        if (preState == 0 && nextState == 1) {
            // Undoes the nativeCreate made in preStateChange and resets the started marker and
            // forwarding flag.
            this.device.rate = 0;
            this.device.enabled = false;
            this.device.nativeDestroy(this.device.gameSystem.getJNIPtr());
        }
    }
}
