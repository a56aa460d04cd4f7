/*
 * Forwards raw gyroscope readings to native code, one call per event with the three axis values as
 * the sensor reports them.
 */
package global.sud.runtime.device.gyroscope;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class GyroscopeSensorListener implements SensorEventListener {
    public final GyroscopeImpl device;

    public GyroscopeSensorListener(GyroscopeImpl gyroscopeImpl) {
        this.device = gyroscopeImpl;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events are dropped while the game system is inactive, for any other sensor type, or
        // until gyroscopeChangeEnable(true) is called. The sensor stays registered during all of
        // these.
        if (!this.device.gameSystem.isActive()) {
            return;
        }
        if (sensorEvent.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        if (!this.device.enabled) {
            return;
        }
        this.device.nativeDeviceGyroscopeChange(this.device.gameSystem.getJNIPtr(),
                sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
