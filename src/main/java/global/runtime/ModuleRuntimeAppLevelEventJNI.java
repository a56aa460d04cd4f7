/*
 * Tracks audio interruption and informs native code using the system pointer. The constructor
 * registers an AppLevelEventStateListener.
 */
package global.runtime;

final class ModuleRuntimeAppLevelEventJNI {
    /**
     * True between audioInterruptionBegin and audioInterruptionEnd; repeated calls are not
     * filtered, so each one notifies native code again.
     */
    public boolean audioInterrupted;
    public final GameSystemJNI gameSystem;

    public ModuleRuntimeAppLevelEventJNI(GameSystemJNI gameSystem) {
        this.audioInterrupted = false;
        this.gameSystem = gameSystem;
        gameSystem.addGameStateChangeListener(new AppLevelEventStateListener(this));
    }

    private native static void NativeInit();

    public void audioInterruptionBegin() {
        this.audioInterrupted = true;
        nativeAudioInterruptionBegin(gameSystem.getJNIPtr());
    }

    public void audioInterruptionEnd() {
        this.audioInterrupted = false;
        nativeAudioInterruptedEnd(gameSystem.getJNIPtr());
    }

    private native void nativeAudioInterruptionBegin(long nativePtr);

    final native void nativeDestroy(long nativePtr);

    private native void nativeAudioInterruptedEnd(long nativePtr);

    final native void nativeCreate(long nativePtr);

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
