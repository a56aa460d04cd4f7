/*
 * Owns the orientation sensor for one game system and implements the control calls made from
 * native code. Start and stop requests are posted to the main looper, where the tasks read and
 * change sensorRegistered, wantsMotion and rate through the static startSensor and stopSensor
 * helpers. The state listener uses the same helpers. Sensor events reach native code through the
 * single sensorListener, gated by motionEnabled.
 */
package global.sud.runtime.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import global.runtime.GameSystemJNI;
import global.runtime.SUDRuntimeLogJNI;

public final class DeviceMotionImpl extends SUDRuntimeDeviceMotionJNI {
    private static final String TAG = "rt_device_motion_java";

    public final GameSystemJNI gameSystem;

    public final SensorManager sensorManager;

    public final MotionSensorListener sensorListener = new MotionSensorListener(this);

    /**
     * True while a sensor stopped by a 2 to 1 state change is waiting to be resumed.
     */
    public boolean wantsMotion = false;

    /**
     * Volatile, so a write from deviceMotionChangeEnable is visible to the thread running sensor
     * callbacks without locking.
     */
    public volatile boolean motionEnabled = false;

    public boolean sensorRegistered = false;

    /**
     * Holds the last rate given to startSensor, which the resume path in the state listener
     * reuses.
     */
    public int rate = Integer.MAX_VALUE;

    public DeviceMotionImpl(GameSystemJNI gameSystemJNI) {
        final DeviceMotionStateListener stateListener = new DeviceMotionStateListener(this);

        gameSystem = gameSystemJNI;
        gameSystem.addGameStateChangeListener(stateListener);

        // A null manager is logged but leaves the object usable, because the helpers then report
        // failure instead of throwing.
        sensorManager = (SensorManager) gameSystemJNI.context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            SUDRuntimeLogJNI.Log(4, TAG, "sensorManager is null");
            Log.w(TAG, "sensorManager is null");
            return;
        }
    }

    /**
     * Unregisters the listener and clears sensorRegistered even if nothing was registered. It
     * returns false only when there is no sensor manager.
     */
    public static boolean stopSensor(DeviceMotionImpl deviceMotion) {
        boolean ret = true;
        if (deviceMotion.sensorManager != null) {
            deviceMotion.sensorManager.unregisterListener(deviceMotion.sensorListener);
        } else {
            ret = false;
        }
        deviceMotion.sensorRegistered = false;
        return ret;
    }

    public static void startSensor(DeviceMotionImpl deviceMotion, int rate) {
        if (deviceMotion.sensorManager == null) {
            deviceMotion.sensorRegistered = false;
            return;
        }
        // Asking for the same rate while registered does nothing. A different rate, for example 20
        // and then 50, unregisters the listener and registers again at 50.
        if (deviceMotion.sensorRegistered) {
            if (deviceMotion.rate == rate) {
                return;
            }
            deviceMotion.sensorManager.unregisterListener(deviceMotion.sensorListener);
        }
        // Stored before the sensor lookup, so it changes even when registration then fails.
        deviceMotion.rate = rate;

        // Prefers the game rotation vector and falls back to the plain rotation vector when the
        // device lacks it.
        Sensor sensor = deviceMotion.sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = deviceMotion.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (sensor != null) {
            // rate is in milliseconds, the sampling period in microseconds
            deviceMotion.sensorRegistered = deviceMotion.sensorManager.registerListener(
                    deviceMotion.sensorListener, sensor, deviceMotion.rate * 1000);
        } else {
            deviceMotion.sensorRegistered = false;
        }
    }

    @Override
    public void startDeviceMotion(int rate) {
        // Posts to the main looper and returns at once, and the result arrives later through
        // nativeStartDeviceMotionCallComplete. Posts from successive calls run in order.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StartMotionTask(this, rate));
    }

    @Override
    public void stopDeviceMotion() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StopMotionTask(this));
    }

    @Override
    public void deviceMotionChangeEnable(boolean enabled) {
        motionEnabled = enabled;
    }
}
