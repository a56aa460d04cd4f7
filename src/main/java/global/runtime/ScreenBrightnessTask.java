/*
 * Applies a window brightness level for one request id and reports the result of
 * ScreenModule.applyScreenBrightness to native code through the game system's JNI pointer.
 */
package global.runtime;

public final class ScreenBrightnessTask implements Runnable {
    public final int requestId;
    public final float level;
    public final ScreenModule screenModule;

    public ScreenBrightnessTask(ScreenModule module, int requestId, float level) {
        screenModule = module;
        this.requestId = requestId;
        this.level = level;
    }

    @Override
    public final void run() {
        screenModule.nativeOnScreenBrightness(screenModule.gameSystem.getJNIPtr(), requestId,
                ScreenModule.applyScreenBrightness(screenModule, level));
    }
}
