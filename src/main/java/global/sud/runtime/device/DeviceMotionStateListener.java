/*
 * Ties the orientation sensor and its native object to the game's state changes. The native object
 * is created just before the 0 to 1 transition and destroyed when that transition fails or when
 * state 0 is reached. Between states 1 and 2 a running sensor is paused and resumed through the
 * shared wantsMotion flag, which the start and stop tasks also read.
 */
package global.sud.runtime.device;

import global.runtime.GameStateSource;

public final class DeviceMotionStateListener implements GameStateSource.StateListener {
    public final DeviceMotionImpl device;

    public DeviceMotionStateListener(DeviceMotionImpl deviceMotion) {
        this.device = deviceMotion;
    }

    @Override
    public void preStateChange(int preState, int nextState) {
        if (preState == 0 && nextState == 1) {
            this.device.nativeCreate(this.device.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onStateChanged(int preState, int nextState) {
        if (nextState == 1) {
            // Leaving state 2: pause the sensor and remember to resume it later
            if (preState == 2 && this.device.sensorRegistered) {
                DeviceMotionImpl.stopSensor(this.device);
                this.device.wantsMotion = true;
            }
        } else if (nextState == 2) {
            // Resumes only a sensor that a 2 to 1 pause set aside, reusing the last rate given to
            // startSensor. Clearing the flag keeps a later stop from reporting a paused sensor.
            if (preState == 1 && this.device.wantsMotion) {
                DeviceMotionImpl.startSensor(this.device, this.device.rate);
                this.device.wantsMotion = false;
            }
        } else if (nextState == 0) {
            // Unregisters the sensor and drops any pending resume before the native object is
            // destroyed.
            DeviceMotionImpl.stopSensor(this.device);
            this.device.wantsMotion = false;
            this.device.nativeDestroy(this.device.gameSystem.getJNIPtr());
        }
    }

    @Override
    public void onFailure(int preState, int nextState, Throwable cause) {
        // Undoes the nativeCreate made in preStateChange when the 0 to 1 transition fails.
        if (preState == 0 && nextState == 1) {
            this.device.nativeDestroy(this.device.gameSystem.getJNIPtr());
        }
    }
}
