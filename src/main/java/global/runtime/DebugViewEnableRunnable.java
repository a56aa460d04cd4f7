/*
 * Applies a debug view mode on the overlay when run. It stores the frame tick and recomputes
 * visibility from mode and flags. It then optionally tells native code the enable finished,
 * passing the visibility array, and for a positive mode enables the FPS callback.
 */
package global.runtime;

public final class DebugViewEnableRunnable implements Runnable {

    public final long tick;

    public final int mode;

    public final int flags;

    public final boolean notifyComplete;

    public final DebugConsoleOverlay owner;

    public DebugViewEnableRunnable(DebugConsoleOverlay owner, long tick, int mode, int flags, boolean notify) {
        this.owner = owner;
        this.tick = tick;
        this.mode = mode;
        this.flags = flags;
        this.notifyComplete = notify;
    }

    @Override
    public final void run() {
        owner.frameTick = tick;
        int[] visibility = DebugConsoleOverlay.updateVisibility(owner, mode, flags);
        if (notifyComplete) {
            owner.nativeEnableDebugViewComplete(owner.gameSystem.getJNIPtr(), visibility);
        }
        // Mode 0 or below skips the FPS callback; the last argument is true only for mode 1.
        if (mode > 0) {
            owner.nativeEnableFPSCallback(owner.gameSystem.getJNIPtr(), owner.nativeHandle, mode == 1);
        }
    }
}
