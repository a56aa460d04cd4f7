/*
 * Ties the battery receiver's registration to game state transitions. On the move from state 0 to
 * 1 the battery object is registered for battery-changed broadcasts. Any move into state 0
 * unregisters it. A failed 0 to 1 move also unregisters it, so the registration made in
 * preStateChange does not outlive the failed start.
 */
package global.runtime;

import android.content.IntentFilter;

import global.sud.runtime.device.battery.SUDRuntimeBattery;

public final class BatteryStateListener implements GameStateSource.StateListener {

    public final SUDRuntimeBattery battery;

    public BatteryStateListener(SUDRuntimeBattery battery) {
        this.battery = battery;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        if (oldState == 0 && newState == 1) {
            SUDRuntimeBattery sudRuntimeBattery = battery;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            sudRuntimeBattery.gameSystem.context.registerReceiver(sudRuntimeBattery, intentFilter);
        } else if (newState == 0) {
            SUDRuntimeBattery sudRuntimeBattery = battery;
            // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so this relies on the earlier 0 to 1 registration having happened.
            sudRuntimeBattery.gameSystem.context.unregisterReceiver(sudRuntimeBattery);
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        if (oldState == 0 && newState == 1) {
            SUDRuntimeBattery sudRuntimeBattery = battery;
            sudRuntimeBattery.gameSystem.context.unregisterReceiver(sudRuntimeBattery);
        }
    }
}
