/*
 * Turns accelerometer and magnetometer readings into a compass heading and passes it, with the
 * latest accuracy label, to the controller's native side. Each event replaces the stored copy of
 * its own sensor's values; once both exist, a rotation matrix and orientation are computed and the
 * azimuth is reported only if the controller has reporting enabled.
 */
package global.runtime;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class CompassSensorListener implements SensorEventListener {
    public final CompassModule controller;
    public float[] accelerometerValues;
    public float[] magneticValues;
    public String accuracy;
    public final float[] orientation;
    public final float[] rotationMatrix;

    public CompassSensorListener(CompassModule controller) {
        this.controller = controller;
        this.rotationMatrix = new float[9];
        this.orientation = new float[3];
        this.accelerometerValues = null;
        this.magneticValues = null;
        // Until onAccuracyChanged fires, readings are labeled no-contact.
        this.accuracy = "no-contact";
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Values -1 through 3 are Android's SENSOR_STATUS constants; anything else goes to
        // DeviceIdUtils.getUnknown with the fallback "unknown".
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_NO_CONTACT:
                this.accuracy = "no-contact";
                return;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                this.accuracy = "unreliable";
                return;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                this.accuracy = "low";
                return;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                this.accuracy = "medium";
                return;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                this.accuracy = "high";
                return;
            default:
                this.accuracy = DeviceIdUtils.getUnknown(accuracy, "unknown");
                return;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) {
            if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                // Values are cloned so later events reusing the array cannot change the stored
                // reading.
                this.magneticValues = event.values.clone();
            }
        } else {
            this.accelerometerValues = event.values.clone();
        }
        float[] values = this.accelerometerValues;
        // getRotationMatrix returns false when the readings cannot yield a matrix, and then
        // nothing is reported for that event.
        if (values != null && (values = this.magneticValues) != null && SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelerometerValues, values)) {
            SensorManager.getOrientation(this.rotationMatrix, this.orientation);
            // Azimuth in degrees, normalized to [0, 360).
            float azimuth = (float) ((this.orientation[0] * 180.0f / Math.PI + 360.0d) % 360.0d);
            CompassModule controller = this.controller;
            String accuracy = this.accuracy;
            if (controller.compassEnabled) {
                controller.nativeCompassChange(controller.gameSystem.getJNIPtr(), azimuth, accuracy);
            }
        }
    }
}
