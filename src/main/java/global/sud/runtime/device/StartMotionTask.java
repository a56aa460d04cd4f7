/*
 * Carries out a start request on the main thread and always answers native with exactly one
 * completion call.
 */
package global.sud.runtime.device;

public final class StartMotionTask implements Runnable {
    public final DeviceMotionImpl device;

    public final int rate;

    public StartMotionTask(DeviceMotionImpl deviceMotion, int rate) {
        this.device = deviceMotion;
        this.rate = rate;
    }

    @Override
    public void run() {
        // A sensor that is already running is reported as a failed start and is not restarted at
        // the new rate.
        if (this.device.sensorRegistered) {
            this.device.nativeStartDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), false);
            return;
        }
        // A sensor paused by a state change also counts as a failure, because it resumes by itself
        // when state 2 returns.
        if (this.device.wantsMotion) {
            this.device.nativeStartDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), false);
        } else {
            DeviceMotionImpl.startSensor(this.device, this.rate);
            // Success is whatever registration ended as; for example, it is false when no
            // rotation-vector sensor exists.
            this.device.nativeStartDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), this.device.sensorRegistered);
        }
    }
}
