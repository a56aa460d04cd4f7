/*
 * Starts accelerometer listening with a given delay and sensor type for the owning module, then
 * always reports the outcome to native code through nativeStartAccelerometerCallComplete, setting
 * startRequested on success.
 */
package global.runtime;

public final class StartAccelerometerTask implements Runnable {

    public final int delay;
    public final ModuleRuntimeAccelerometerImpl owner;
    public final int sensorType;

    public StartAccelerometerTask(ModuleRuntimeAccelerometerImpl module, int delay, int sensorType) {
        owner = module;
        this.delay = delay;
        this.sensorType = sensorType;
    }

    @Override
    public final void run() {
        boolean registered;
        if (owner.gameSystem.isActive()) {

            registered = ModuleRuntimeAccelerometerImpl.startListening(owner, delay, sensorType);
        } else {

            // While the game system is inactive nothing is registered now; a non-null
            // sensorManager counts as success, and the requested delay and sensor type are saved
            // on the owner instead.
            if (owner.sensorManager == null) {
                registered = false;
            } else {
                registered = true;
                owner.intervalMs = this.delay;
                owner.sensorType = this.sensorType;
            }
        }
        if (registered) {
            owner.startRequested = true;
        }
        owner.nativeStartAccelerometerCallComplete(owner.gameSystem.getJNIPtr(), registered);
    }
}
