/*
 * HashMap preset with key 0 mapped to 1 and key 1 to 10.
 */
package global.runtime;

import java.util.HashMap;

    public final class SensorTypeMap extends HashMap<Integer, Integer> {
        public SensorTypeMap() {
            this.put(0, 1);
            this.put(1, 10);
        }
    }
