/*
 * Handles a stop request on the main thread and answers native with a success call or a failure
 * message.
 */
package global.sud.runtime.device.gyroscope;

public final class StopGyroscopeTask implements Runnable {
    public final GyroscopeImpl device;

    public StopGyroscopeTask(GyroscopeImpl gyroscopeImpl) {
        this.device = gyroscopeImpl;
    }

    @Override
    public void run() {
        // A zero rate means the gyroscope was never started or has already been stopped.
        if (this.device.rate == 0) {
            this.device.nativeStopGyroscopeFail(this.device.gameSystem.getJNIPtr(),
                    "gyroscope is not started");
        } else if (GyroscopeImpl.stopSensor(this.device)) {
            this.device.rate = 0;
            this.device.nativeStopGyroscopeSuccess(this.device.gameSystem.getJNIPtr());
        } else {
            this.device.nativeStopGyroscopeFail(this.device.gameSystem.getJNIPtr(),
                    "sensor not available");
        }
    }
}
