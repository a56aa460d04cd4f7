/*
 * Carries out a stop request on the main thread and answers native with one completion call. Its
 * flag depends on whether the sensor is running, paused or idle.
 */
package global.sud.runtime.device;

public final class StopMotionTask implements Runnable {
    public final DeviceMotionImpl device;

    public StopMotionTask(DeviceMotionImpl deviceMotion) {
        this.device = deviceMotion;
    }

    @Override
    public void run() {
        if (this.device.sensorRegistered) {
            boolean stopped = DeviceMotionImpl.stopSensor(this.device);
            this.device.nativeStopDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), stopped);
        } else if (this.device.wantsMotion) {
            this.device.nativeStopDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), true);
            this.device.wantsMotion = false;
        } else {
            // When there is nothing to stop, the task reports failure.
            this.device.nativeStopDeviceMotionCallComplete(this.device.gameSystem.getJNIPtr(), false);
        }
    }
}
