/*
 * Reports the device display rotation to native code. The constructor registers a game state
 * listener and builds an OrientationListener. Native toggles sensor listening with
 * _setDeviceOrientationReceiver; the listener then updates orientation on each change and notifies
 * native, and _getDeviceOrientation returns the cached value. getRotation falls back to 0 whenever
 * the display cannot be read.
 */
package global.runtime;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

    public final class OrientationModule extends ModuleRuntimeOrientationJNI {
        public final GameSystemJNI gameSystem;
        /**
         * Cached rotation, written by OrientationListener. It is not read at construction, so
         * queries before the first detected change return 0.
         */
        public int orientation = 0;
        public final Context context;
        public final OrientationListener orientationListener;

        public OrientationModule(Context context, GameSystemJNI gameSystemImpl) {
            this.gameSystem = gameSystemImpl;
            this.context = context;
            gameSystemImpl.addGameStateChangeListener(new OrientationStateListener(this));
            this.orientationListener = new OrientationListener(this, context);
        }

        /**
         * Reads the default display, id 0, giving a rotation from 0 to 3. A missing
         * DisplayManager, a missing display or a NullPointerException all yield 0, which looks the
         * same as an unrotated screen.
         */
        public static int getRotation(Context context) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if (displayManager == null) {
                    return 0;
                } else {
                    Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                    if (display != null) {
                        return display.getRotation();
                    } else {
                        SUDRuntimeLogJNI.Log(5, "rt_device_orientation", "current display getRotation is not supported!");
                        Log.e("rt_device_orientation", "current display getRotation is not supported!");
                        return 0;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public final void _setDeviceOrientationReceiver(boolean receive) {
            if (receive) {
                if (this.orientationListener.canDetectOrientation()) {
                    this.orientationListener.enable();
                } else {
                    SUDRuntimeLogJNI.Log(5, "rt_device_orientation", "current device sensor is not supported!");
                    Log.e("rt_device_orientation", "current device sensor is not supported!");
                }
            } else {
                this.orientationListener.disable();
            }
        }

        @Override
        public final int _getDeviceOrientation() {
            return this.orientation;
        }
    }
