/*
 * Starts compass sensors for the owning module, sets compassStarted on success, and always reports
 * the outcome to native code.
 */
package global.runtime;

public final class StartCompassTask implements Runnable {
    
    public final CompassModule owner;

    public StartCompassTask(CompassModule module) {
        owner = module;
    }

    @Override
    public final void run() {
        boolean started;
        if (owner.gameSystem.isActive()) {

            started = CompassModule.startSensors(owner);
        } else {
            // While the game system is inactive nothing is registered, and success only requires a
            // sensor service to exist.
            if (owner.sensorManager != null) {
                started = true;
            } else {
                started = false;
            }
        }
        if (started) {
            owner.compassStarted = true;
        }
        owner.nativeStartCompassCallComplete(owner.gameSystem.getJNIPtr(), started);
    }
}
