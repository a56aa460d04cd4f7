/*
 * Drives a sensor listener for the accelerometer module. Native start and stop requests are posted
 * to the main thread as tasks that call startListening and stopListening. These register
 * SensorForwarder for the sensor type looked up in sensorTypeMap, at the requested interval. The
 * listening flag records whether registration succeeded, so a repeated start with the same
 * settings skips registering again.
 */
package global.runtime;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

public final class ModuleRuntimeAccelerometerImpl extends ModuleRuntimeAccelerometerJNI
{

    public final GameSystemJNI gameSystem;
    public final SensorManager sensorManager;
    public final SensorForwarder sensorListener = new SensorForwarder(this);
    public boolean startRequested = false;
    public boolean accelerometerEnabled = false;
    public boolean listening = false;
    /**
     * 采集间隔(毫秒)
     */
    public int intervalMs = Integer.MAX_VALUE;

    /**
     * Key into sensorTypeMap that selects the Android sensor to register.
     */
    public int sensorType = 0;
    public static final SensorTypeMap sensorTypeMap = new SensorTypeMap();

    public ModuleRuntimeAccelerometerImpl(GameSystemJNI gameSystem)
    {
        this.gameSystem = gameSystem;
        this.gameSystem.addGameStateChangeListener(new AccelerometerStateListener(this));

        this.sensorManager = (SensorManager) this.gameSystem.context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public final void _accelerometerChangeEnable(boolean enable)
    {
        accelerometerEnabled = enable;
    }

    @Override
    public final void _startAccelerometer(int interval, int sensorType)
    {
        new Handler(Looper.getMainLooper()).post(new StartAccelerometerTask(this, interval, sensorType));
    }

    @Override
    public final void _stopAccelerometer()
    {
        new Handler(Looper.getMainLooper()).post(new StopAccelerometerTask(this));
    }

    public static boolean startListening(ModuleRuntimeAccelerometerImpl module, int interval, int type)
    {
        // With no sensor service, nothing can be registered.
        if (module.sensorManager == null)
        {
            return false;
        }
        // Already listening with the same interval and type: nothing changes and the call returns
        // true.
        if (module.listening)
        {
            if (module.intervalMs == interval)
            {
                if (module.sensorType == type)
                {
                    return true;
                }
            }
            module.intervalMs = interval; // 保存定时器值
            module.sensorType = type;
            // A new interval or type needs an unregister before registering again.
            module.sensorManager.unregisterListener(module.sensorListener);
            // The interval is converted from milliseconds to microseconds; for example, 20 ms
            // becomes 20000. A failed registration leaves listening false.
            module.listening = module.sensorManager.registerListener(module.sensorListener, module.sensorManager.getDefaultSensor(sensorTypeMap.get(module.sensorType)), module.intervalMs * 1000); // 微秒

        }
        else
        {
            module.intervalMs = interval; // 保存定时器值
            module.sensorType = type;
            module.listening = module.sensorManager.registerListener(module.sensorListener, module.sensorManager.getDefaultSensor(sensorTypeMap.get(type)), module.intervalMs * 1000); // 微秒
        }
        return module.listening;
    }

    public static boolean stopListening(ModuleRuntimeAccelerometerImpl module)
    {
        // Stopping while not listening succeeds without doing anything.
        if (module.listening)
        {
            if (module.sensorManager == null)
            {
                return false;
            }
            module.sensorManager.unregisterListener(module.sensorListener);
            module.listening = false;
        }
        return true;
    }

}
