/*
 * Reacts to game state transitions reported by GameStateSource. On the move from state 0 to 1 it
 * creates the native side, attaches the monitor's focus listener and registers the settings
 * receiver. On any move into state 0 it removes the focus listener, unregisters the receiver and
 * destroys the native side. A failed 0 to 1 move does the same. The monitor's
 * settingsReceiver field is shared state that marks whether a registration is active.
 */
package global.runtime.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import global.runtime.GameSystemJNI;
import global.runtime.GameStateSource;

/*
 * Ties the native side of the base system and its settings receiver
 * to game state changes: set up on the change from state 0 to 1,
 * torn down once state 0 is reached again.
 */
public final class BaseStateListener implements GameStateSource.StateListener {

    public final BaseSystemInfo monitor;
    public final GameSystemJNI system;

    public BaseStateListener(final BaseSystemInfo monitor, final GameSystemJNI system) {
        this.monitor = monitor;
        this.system = system;
    }

    @Override
    public final void preStateChange(int fromState, int toState) {
        if (fromState == 0 &&
            toState == 1) {
            // Create JNI pointers for the runtime so that it
            // can have bindings to system setting changes.
            monitor.nativeCreate(system.getJNIPtr());

            // Now that the runtime is set, watch the window focus for permission changes.
            monitor.addFocusListener();

            // Set the listener so that we refresh the state when
            // system settings change.
            if (monitor.settingsReceiver == null) {
                // The null check keeps a repeated 0 to 1 move from registering a second receiver,
                // which would deliver each broadcast twice.
                monitor.settingsReceiver = new SystemSettingsReceiver(monitor);

                // This is the list of settings that get attached as
                // intent changes that we want to monitor.
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(LocationManager.MODE_CHANGED_ACTION);
                filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

                // Register with the game system's context.
                monitor.gameSystem.context.registerReceiver(monitor.settingsReceiver, filter);
            }
        }
    }

    @Override
    public final void onStateChanged(int fromState, int toState) {
        // Any transition into state 0 triggers teardown, whatever state it came from.
        if (toState == 0) {
            BaseSystemInfo.removeFocusListener(monitor);

            // Remove the system settings notifier and clear it,
            // so that it can be registered again later.
            if (monitor.settingsReceiver != null) {
                // Unregistering before nativeDestroy keeps a late broadcast from calling
                // nativeNotifySystemSettingChanged for a native side that is being released.
                monitor.gameSystem.context.unregisterReceiver(monitor.settingsReceiver);
                monitor.settingsReceiver = null;
            }

            // Release the native side.
            monitor.nativeDestroy(system.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int fromState, int toState, Throwable e) {
        if (fromState == 0 &&
            toState == 1) {
            // There was an error, and so we were not initialized: what preStateChange set up is
            // torn down as on a move into state 0, before the native side is released.
            onStateChanged(fromState, 0);
        }
    }

}
