/*
 * Owns the gyroscope sensor for one game system and implements the control calls made from native
 * code. Start and stop are posted to the main looper as tasks that use the static startSensor and
 * stopSensor helpers and the shared rate field. The state listener uses the same helpers across
 * state changes, and readings reach native code through sensorListener.
 */
package global.sud.runtime.device.gyroscope;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import global.runtime.GameSystemJNI;

public final class GyroscopeImpl extends SUDRuntimeDeviceGyroscopeJNI {
    public final GameSystemJNI gameSystem;

    public final SensorManager sensorManager;

    public final GyroscopeSensorListener sensorListener = new GyroscopeSensorListener(this);

    /**
     * Zero while stopped; otherwise the rate of the last successful start.
     */
    public int rate = 0;

    /**
     * Gates forwarding in the sensor listener. It keeps its value across stops and restarts until
     * state 0 resets it.
     */
    public boolean enabled = false;

    public GyroscopeImpl(GameSystemJNI gameSystemJNI) {
        final GyroscopeStateListener stateListener = new GyroscopeStateListener(this);

        gameSystem = gameSystemJNI;
        // May be null, in which case the helpers return false and the start task reports the
        // sensor as not available.
        sensorManager = (SensorManager) gameSystemJNI.context.getSystemService(Context.SENSOR_SERVICE);
        gameSystem.addGameStateChangeListener(stateListener);
    }

    public static boolean stopSensor(GyroscopeImpl device) {
        if (device.sensorManager == null) {
            return false;
        }
        device.sensorManager.unregisterListener(device.sensorListener);
        return true;
    }

    public static boolean startSensor(GyroscopeImpl device, int rate) {
        if (device.sensorManager == null) {
            return false;
        }
        // Unregistering first means the listener ends up registered once, at the newly requested
        // rate.
        device.sensorManager.unregisterListener(device.sensorListener);
        Sensor sensor = device.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor == null) {
            return false;
        }
        // The rate is passed unchanged as the sampling argument, unlike the orientation sensor,
        // which multiplies it by 1000.
        return device.sensorManager.registerListener(device.sensorListener, sensor, rate);
    }

    @Override
    public void startGyroscope(int rate) {
        // Returns at once. The task runs in posting order on the main looper and reports back
        // through the native callbacks.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StartGyroscopeTask(this, rate));
    }

    @Override
    public void stopGyroscope() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new StopGyroscopeTask(this));
    }

    @Override
    public void gyroscopeChangeEnable(boolean enabled) {
        this.enabled = enabled;
    }
}
