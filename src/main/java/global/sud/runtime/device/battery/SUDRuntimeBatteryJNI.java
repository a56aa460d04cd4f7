/*
 * Serializes the battery state cached in SUDRuntimeBattery into a JSON string with level and
 * isCharging keys.
 */
package global.sud.runtime.device.battery;

import global.runtime.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SUDRuntimeBatteryJNI {
    public static native void NativeInit();

    /**
     * Reads the static fields without locking, so it sees whatever onReceive last stored, or 0 and
     * false before the first broadcast. It returns null if building the JSON fails.
     */
    private static String getBatteryInfoForNative() {
        try {
            JSONObject batteryJson = new JSONObject();
            batteryJson.put("level", SUDRuntimeBattery.level);
            batteryJson.put("isCharging", SUDRuntimeBattery.charging);
            return batteryJson.toString();
        } catch (JSONException e) {
            ErrorLogger.logError("rt_device_battery_jni", "Build battery JSON failed", e);
            return null;
        }
    }
}
