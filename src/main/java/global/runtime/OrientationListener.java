/*
 * Receives orientation sensor events and forwards only real display rotation changes to native
 * code, storing the latest value in the owning OrientationModule.
 */
package global.runtime;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

    public final class OrientationListener extends OrientationEventListener {
        public final OrientationModule owner;

        public OrientationListener(OrientationModule owner, Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
            this.owner = owner;
        }

        /**
         * The sensor angle is ignored and the display rotation is re-read, so native is notified
         * once per rotation change rather than on every sensor tick.
         */
        public final void onOrientationChanged(int orientation) {
            int rotation = OrientationModule.getRotation(this.owner.context);
            if (this.owner.orientation != rotation) {
                this.owner.orientation = rotation;
                this.owner.nativeOnDeviceOrientationChange(this.owner.gameSystem.getJNIPtr(), rotation);
            }
        }
    }
