/*
 * Destroys a native game system through its raw pointer, holding only the long; any Throwable from
 * nativeDestruct is rethrown as a RuntimeException.
 */
package global.runtime;

public final class GameSystemDestructTask implements Runnable {
    public final long nativePtr;

    public GameSystemDestructTask(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    public final void run() {
        try {
            GameSystemJNI.nativeDestruct(this.nativePtr);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}
