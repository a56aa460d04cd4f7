/*
 * Creates the custom command bridge's native object before the move from state 0 to 1 and destroys
 * it once state 0 is reached.
 */
package global.runtime;

import android.util.Log;

public final class CustomCommandObserver implements GameStateSource.StateListener {
    
    public final CustomCommandBridge bridge;

    public CustomCommandObserver(CustomCommandBridge bridgeValue) {
        bridge = bridgeValue;
    }

    @Override
    public final void preStateChange(int from, int to) {
        if (from == 0 && to == 1) {
            bridge.nativeCreate(bridge.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {
        if (to == 0) {
            bridge.nativeDestroy(bridge.gameSystem.getJNIPtr());
        }
    }

    @Override
    public final void onFailure(int from, int to, Throwable throwable) {
        // Only a failed move from 0 to 1 destroys the native object, because that is the
        // transition whose preStateChange created it.
        if (from == 0 && to == 1) {
            bridge.nativeDestroy(bridge.gameSystem.getJNIPtr());
        }
        // Every failure is logged to both logs, whatever the transition.
        String msg = "CustomCommand onFailure" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_custom_command_java", msg);
        Log.e("rt_custom_command_java", msg);
    }
}
