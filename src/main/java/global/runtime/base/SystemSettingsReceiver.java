/*
 * Compares the Wi-Fi, location and orientation state on each received broadcast against the last
 * values stored on the shared BaseSystemInfo. Notifications go out only while
 * owner.systemSettingRequested is true. When a change is detected, the receiver stores the new
 * values, clears that flag and calls the native notifier, so later broadcasts do nothing while it
 * stays false.
 */
package global.runtime.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

/*
 * Listens for system changes and, while a notification is pending,
 * tells the native runtime once the location, Wi-Fi or orientation
 * state differs from the last one recorded.
 */
public final class SystemSettingsReceiver extends BroadcastReceiver {

    public final BaseSystemInfo owner;

    public SystemSettingsReceiver(final BaseSystemInfo monitor) {
        owner = monitor;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts that arrive while nothing is pending are ignored entirely, so no state is
        // read.
        if (owner.systemSettingRequested) {
            boolean locationEnabled;
            boolean wifiEnabled;
            String orientationValue;

            Context systemContext = owner.gameSystem.context;

            locationEnabled = BaseSystemInfo.isLocationEnabled(systemContext);

            WifiManager wifiManager = (WifiManager)systemContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiEnabled = wifiManager.isWifiEnabled();
            } else {
                // No WifiManager available; treat Wi-Fi as off.
                wifiEnabled = false;
            }

            // Maps the configuration orientation to the string compared with deviceOrientation; any
            // value other than portrait or landscape becomes undefined.
            switch (systemContext.getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT: {
                    orientationValue = "portrait";
                } break;
                case Configuration.ORIENTATION_LANDSCAPE: {
                    orientationValue = "landscape";
                } break;
                default: {
                    orientationValue = "undefined";
                } break;
            }

            // Figure out if anything has changed. If so, send a notification.
            if (locationEnabled != owner.locationEnabled ||
                wifiEnabled     != owner.wifiEnabled     ||
                !orientationValue.equals(owner.deviceOrientation))
            {
                // Storing all three values together means the next comparison starts from this
                // snapshot. If nothing differed, systemSettingRequested stays true and the next
                // broadcast checks again.
                owner.locationEnabled = locationEnabled;
                owner.wifiEnabled = wifiEnabled;
                owner.deviceOrientation = orientationValue;
                owner.systemSettingRequested = false;
                SUDRuntimeBaseSystemJNI.nativeNotifySystemSettingChanged(owner.gameSystem.getJNIPtr());
            }
        }
    }
}
