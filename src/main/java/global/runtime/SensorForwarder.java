/*
 * Receives Android sensor events and passes accelerometer readings to native code through the
 * owning module. Only accelerometer and linear-acceleration events are forwarded, and only while
 * the owner's accelerometerEnabled flag is set; accuracy changes are ignored.
 */
package global.runtime;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class SensorForwarder implements SensorEventListener {

    public final ModuleRuntimeAccelerometerImpl owner;

    public SensorForwarder(ModuleRuntimeAccelerometerImpl accelerometerController) {
        this.owner = accelerometerController;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        // Both sensor types feed the same native call, so native code cannot tell raw readings
        // from linear acceleration, which excludes gravity.
        if (type != Sensor.TYPE_ACCELEROMETER) {
            if (type != Sensor.TYPE_LINEAR_ACCELERATION) {
                return;
            }
        }
        ModuleRuntimeAccelerometerImpl accelerometerController = owner;
        // The flag is read on every event, so toggling it takes effect without unregistering this
        // listener.
        if (accelerometerController.accelerometerEnabled) {
            long ptr = accelerometerController.gameSystem.getJNIPtr();
            float[] values = sensorEvent.values;
            accelerometerController.nativeAccelerometerChange(ptr, values[0], values[1], values[2]);
        }
    }
}
