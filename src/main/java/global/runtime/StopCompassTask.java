/*
 * Stops compass sensors for the owning module, clears compassStarted on success, and always
 * reports the outcome to native code.
 */
package global.runtime;

public final class StopCompassTask implements Runnable {

    public final CompassModule owner;

    public StopCompassTask(CompassModule module) {
        owner = module;
    }

    @Override
    public final void run() {
        boolean stopped;
        if (owner.gameSystem.isActive()) {

            stopped = CompassModule.stopSensors(owner);
        } else {
            // While the game system is inactive nothing is unregistered, and success only requires
            // a sensor service to exist.
            if (owner.sensorManager != null) {
                stopped = true;
            } else {
                stopped = false;
            }
        }
        if (stopped) {
            owner.compassStarted = false;
        }
        owner.nativeStopCompassCallComplete(owner.gameSystem.getJNIPtr(), stopped);
    }
}
