/*
 * Handles a start request on the main thread and answers native with either a success call or a
 * failure call that carries a message.
 */
package global.sud.runtime.device.gyroscope;

public final class StartGyroscopeTask implements Runnable {
    public final GyroscopeImpl device;
    public final int rate;

    public StartGyroscopeTask(GyroscopeImpl gyroscopeImpl, int rate) {
        this.device = gyroscopeImpl;
        this.rate = rate;
    }

    @Override
    public void run() {
        // A nonzero stored rate marks the gyroscope as started, so a second start is refused
        // rather than changing the rate.
        if (this.device.rate > 0) {
            this.device.nativeStartGyroscopeFail(this.device.gameSystem.getJNIPtr(),
                    "gyroscope is already started, call stopGyroscope first");
            return;
        }
        if (GyroscopeImpl.startSensor(this.device, this.rate)) {
            // The rate is recorded only after registration succeeds, so a failed start leaves the
            // gyroscope counted as stopped.
            this.device.rate = this.rate;
            this.device.nativeStartGyroscopeSuccess(this.device.gameSystem.getJNIPtr());
        } else {
            this.device.nativeStartGyroscopeFail(this.device.gameSystem.getJNIPtr(),
                    "sensor not available");
        }
    }
}
