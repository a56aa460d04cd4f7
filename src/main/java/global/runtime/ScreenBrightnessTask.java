/*
 * Applies a window brightness level for one screen id and reports the result of
 * ScreenModule.applyScreenBrightness to native code through the game system's JNI pointer.
 */
package global.runtime;

public final class ScreenBrightnessTask implements Runnable {
    public final int screenId;
    public final float level;
    public final ScreenModule screenModule;

    public ScreenBrightnessTask(ScreenModule module, int id, float _level) {
        screenModule = module;
        screenId = id;
        level = _level;
    }

    @Override
    public final void run() {
        screenModule.nativeOnScreenBrightness(screenModule.gameSystem.getJNIPtr(), screenId,
                ScreenModule.applyScreenBrightness(screenModule, level));
    }
}
