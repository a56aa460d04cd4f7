/*
 * Registers the phone module's receiver for phone state broadcasts when the game moves from state
 * 0 to 1. It unregisters the receiver before a move to state 0, or when the move from 0 to 1
 * fails.
 */
package global.runtime;

import android.content.IntentFilter;

public final class PhoneStateListener implements GameStateSource.StateListener {
    
    public final PhoneStateModule owner;

    public PhoneStateListener(PhoneStateModule module) {
        owner = module;
    }

    @Override
    public final void preStateChange(int from, int to) {
        PhoneStateModule module;
        if (from == 0 && to == 1) {
            module = owner;
            // receiverRegistered guards both directions, so repeated transitions never register
            // twice. It also prevents unregistering a receiver that is not registered, which
            // Android rejects with an exception.
            if (!module.receiverRegistered) {

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PHONE_STATE");
                module.appLevelEvent.gameSystem.context.registerReceiver(module.phoneStateReceiver, filter);
                module.receiverRegistered = true;
            }
        } else if (to == 0) {
            module = owner;
            if (module.receiverRegistered) {

                module.appLevelEvent.gameSystem.context.unregisterReceiver(module.phoneStateReceiver);
                module.receiverRegistered = false;
            }
        }
    }

    @Override
    public final void onStateChanged(int from, int to) {}

    @Override
    public final void onFailure(int from, int to, Throwable throwable) {
        PhoneStateModule module;
        if (from == 0 && to == 1) {
            module = owner;
            if (module.receiverRegistered) {

                module.appLevelEvent.gameSystem.context.unregisterReceiver(module.phoneStateReceiver);
                module.receiverRegistered = false;
            }
        }
    }
}
