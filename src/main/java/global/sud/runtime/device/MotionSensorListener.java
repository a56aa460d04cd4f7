/*
 * Turns rotation-vector sensor events into degrees and forwards them to native code. Events are
 * dropped while the game system is inactive, for other sensor types, or while forwarding is turned
 * off through deviceMotionChangeEnable.
 */
package global.sud.runtime.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class MotionSensorListener implements SensorEventListener {
    public final DeviceMotionImpl device;

    public MotionSensorListener(DeviceMotionImpl deviceMotion) {
        this.device = deviceMotion;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (!this.device.gameSystem.isActive()) {
            return;
        }
        int type = sensorEvent.sensor.getType();
        if (type != Sensor.TYPE_GAME_ROTATION_VECTOR && type != Sensor.TYPE_ROTATION_VECTOR) {
            return;
        }
        if (!this.device.motionEnabled) {
            return;
        }
        // New arrays are made for each event. getRotationMatrixFromVector fills the 3x3 matrix,
        // and getOrientation writes azimuth, pitch and roll in radians.
        float[] rotationMatrix = new float[9];
        float[] orientationValues = new float[3];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
        SensorManager.getOrientation(rotationMatrix, orientationValues);
        float azimuth = (float) Math.toDegrees(orientationValues[0]);
        // Moves the azimuth into the range 0 to 360 degrees, so a reading of -90 becomes 270.
        // Pitch and roll keep their signs.
        if (azimuth < 0.0f) {
            azimuth += 360.0f;
        }

        float pitch = (float) Math.toDegrees(orientationValues[1]);
        float roll = (float) Math.toDegrees(orientationValues[2]);

        // The azimuth is passed as the yaw argument.
        this.device.nativeDeviceMotionChange(this.device.gameSystem.getJNIPtr(),
                azimuth, pitch, roll);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
