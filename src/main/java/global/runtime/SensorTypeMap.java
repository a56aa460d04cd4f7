/*
 * HashMap preset with key 0 mapped to 1 and key 1 to 10.
 */
package global.runtime;

import android.hardware.Sensor;

import java.util.HashMap;

    public final class SensorTypeMap extends HashMap<Integer, Integer> {
        public SensorTypeMap() {
            this.put(0, Sensor.TYPE_ACCELEROMETER);
            this.put(1, Sensor.TYPE_LINEAR_ACCELERATION);
        }
    }
