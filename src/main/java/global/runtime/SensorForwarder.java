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
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        if (type != 1) {
            if (type != 10) {
                return;
            }
        }
        ModuleRuntimeAccelerometerImpl accelerometerController = owner;
        if (accelerometerController.accelerometerEnabled) {
            long j = accelerometerController.gameSystem.getJNIPtr();
            float[] fArr = sensorEvent.values;
            accelerometerController.nativeAccelerometerChange(j, fArr[0], fArr[1], fArr[2]);
        }
    }
}
