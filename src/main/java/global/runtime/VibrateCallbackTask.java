/*
 * Calls VibrationHelper.vibrate with callbackId, then reports to native code, together with that
 * id, whether a vibrator was available.
 */
package global.runtime;

public final class VibrateCallbackTask implements Runnable {
    public final GameSystemJNI gameSystem;
    public final long callbackId;

    public VibrateCallbackTask(GameSystemJNI gameSystem, long callbackId) {
        this.gameSystem = gameSystem;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        final boolean success = VibrationHelper.vibrate(gameSystem.context, callbackId);
        ModuleRuntimeVibrateJNI.nativeVibrateCallComplete(gameSystem.getJNIPtr(), success, callbackId);
    }
}
