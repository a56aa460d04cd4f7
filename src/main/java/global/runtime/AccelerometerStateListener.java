/*
 * Drives the accelerometer module's native lifetime and sensor listening from game state changes.
 * The native part is created before the 0-to-1 move. It is destroyed, with both flags cleared, on
 * reaching state 0 or when that move fails. Entering state 1 from a state other than 0 stops
 * listening if it is active. Moving from 1 to 2 restarts listening with the stored sampling period
 * and sensor type when startRequested is set.
 */
package global.runtime;

public final class AccelerometerStateListener implements GameStateSource.StateListener {
    public final ModuleRuntimeAccelerometerImpl module;

    public AccelerometerStateListener(ModuleRuntimeAccelerometerImpl module) {
        this.module = module;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    // Returning early skips the stop check below for this transition.
                    this.module.nativeCreate(this.module.gameSystem.getJNIPtr());
                    return;
                }
                break;
            default:
                break;
        }
        // Listening stops before the change to state 0 takes effect, ahead of nativeDestroy in
        // onStateChanged.
        if (newState == 0) {
            ModuleRuntimeAccelerometerImpl.stopListening(module);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        switch (newState) {
            case 0:
                this.module.startRequested = false;
                this.module.listening = false;
                this.module.nativeDestroy(this.module.gameSystem.getJNIPtr());
                return;
            case 1:
                switch (oldState) {
                    default:
                        // Coming from 0 there is nothing to stop, because the native part was only
                        // just created.
                        if (this.module.listening) {
                            ModuleRuntimeAccelerometerImpl.stopListening(this.module);
                            return;
                        }
                        return;
                    case 0:
                        return;
                }
            case 2:
                if (oldState == 1 && this.module.startRequested) {
                    ModuleRuntimeAccelerometerImpl.startListening(this.module, this.module.intervalMs, this.module.sensorType);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable error) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    // Mirrors the state-0 cleanup in onStateChanged to undo the nativeCreate that
                    // preStateChange ran.
                    this.module.startRequested = false;
                    this.module.listening = false;
                    this.module.nativeDestroy(this.module.gameSystem.getJNIPtr());
                    return;
                }
                return;
            default:
                return;
        }
    }
}
