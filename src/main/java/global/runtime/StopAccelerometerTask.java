/*
 * Stops accelerometer listening for the owning module and always reports a true or false outcome
 * to native code through nativeStopAccelerometerCallComplete, clearing startRequested on success.
 */
package global.runtime;

public final class StopAccelerometerTask implements Runnable {

    public final ModuleRuntimeAccelerometerImpl owner;

    public StopAccelerometerTask(ModuleRuntimeAccelerometerImpl module) {
        owner = module;
    }

    @Override
    public final void run() {
        boolean stopped;
        if (owner.gameSystem.isActive()) {

            stopped = ModuleRuntimeAccelerometerImpl.stopListening(owner);
        } else {

            // While the game system is inactive nothing is unregistered, and the result is true
            // only if sensorManager is non-null.
            if (owner.sensorManager == null) {
                stopped = false;
            } else {
                stopped = true;
            }
        }
        if (stopped) {
            owner.startRequested = false;
        }
        owner.nativeStopAccelerometerCallComplete(owner.gameSystem.getJNIPtr(), stopped);
    }
}
