/*
 * Manages compass sensor registration for the game runtime. Start and stop requests from native
 * code are posted to the main thread as StartCompassTask and StopCompassTask, which call
 * startSensors or stopSensors. sensorsRegistered records whether the shared sensorListener is
 * registered, so repeated starts or stops register or unregister nothing extra.
 */
package global.runtime;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

public final class CompassModule extends ModuleRuntimeCompassJNI {
    
    public final GameSystemJNI gameSystem;
    public final CompassSensorListener sensorListener = new CompassSensorListener(this);
    public final SensorManager sensorManager;
    
    public boolean compassStarted = false;
    public boolean compassEnabled = false;
    public boolean sensorsRegistered = false;

    public CompassModule(GameSystemJNI jni) {
        gameSystem = jni;
        sensorManager = (SensorManager) jni.context.getSystemService("sensor");
        jni.addGameStateChangeListener(new CompassStateListener(this));
    }

    public static boolean startSensors(CompassModule module) {
        // registerListener takes this value in microseconds, so 200000 means roughly five samples
        // per second.
        int samplingPeriod = 200000;
        SensorManager manager = module.sensorManager;
        boolean registered = true;

        // Without a sensor service nothing can be registered, so this reports failure.
        if (manager == null) {
            return false;
        }
        if (!module.sensorsRegistered) {

            // Magnetic field sensor (2) decides the result; the accelerometer (1) is added only after it succeeds.
            boolean registeredMagnetic = manager.registerListener(
                module.sensorListener, manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), samplingPeriod);
            if (registeredMagnetic) {
                manager = module.sensorManager;
                manager.registerListener(
                    module.sensorListener, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingPeriod);
            }
            // Only the magnetic registration is recorded, so a failed accelerometer registration
            // still counts as started.
            module.sensorsRegistered = registeredMagnetic;
            return registeredMagnetic;
        }
        // When sensors are already registered, this returns true without registering again.
        return registered;
    }

    public static boolean stopSensors(CompassModule module) {
        boolean stopped = true;
        SensorManager manager = module.sensorManager;
        if (manager == null) {
            return false;
        }
        // unregisterListener without a sensor argument removes the listener from every sensor,
        // which covers both registrations made in startSensors.
        if (module.sensorsRegistered) {
            manager.unregisterListener(module.sensorListener);
            module.sensorsRegistered = false;
            return stopped;
        }
        // Stopping when nothing is registered still reports success.
        return stopped;
    }

    @Override
    public final void _startCompass() {
        new Handler(Looper.getMainLooper()).post(new StartCompassTask(this));
    }

    @Override
    public final void _stopCompass() {
        new Handler(Looper.getMainLooper()).post(new StopCompassTask(this));
    }

    @Override
    public final void _compassChangeEnable(boolean enabled) {
        compassEnabled = enabled;
    }
}
