/*
 * Destroys a native game view through its raw pointer, holding only the long; any Throwable from
 * GameViewJNI.nativeDestruct is rethrown as a RuntimeException.
 */
package global.runtime;

public final class NativeViewDestructTask implements Runnable {
    public final long nativePtr;

    public NativeViewDestructTask(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    public final void run() {
        try {
            GameViewJNI.nativeDestruct(this.nativePtr);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}
