/*
 * Receives battery broadcasts and keeps the last charge percentage and charging flag in static
 * fields, which SUDRuntimeBatteryJNI reads when it builds its JSON. All instances share these
 * fields. The constructor passes itself to a BatteryStateListener registered with the game system.
 */
package global.sud.runtime.device.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import global.runtime.BatteryStateListener;
import global.runtime.GameSystemJNI;

public final class SUDRuntimeBattery extends BroadcastReceiver {
    public final GameSystemJNI gameSystem;

    public static int level = 0;

    public static boolean charging = false;

    public SUDRuntimeBattery(GameSystemJNI gameSystemJNI) {
        new SUDRuntimeBatteryJNI();
        gameSystem = gameSystemJNI;
        final BatteryStateListener listener = new BatteryStateListener(this);
        gameSystem.addGameStateChangeListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int rawLevel = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 1);
            // A missing scale defaults to 1. For example, level 45 with scale 50 gives 0.9, which
            // is clamped to 0..1 and stored as 90.
            float batteryLevel = rawLevel * 1.0F / scale;
            level = (int) (100.0F * Math.min(Math.max(batteryLevel, 0.0F), 1.0F));
            int status = intent.getIntExtra("status", -1);
            // A full battery counts as charging, and a missing status (-1) counts as not charging.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        }
    }
}
