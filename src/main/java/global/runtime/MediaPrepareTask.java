/*
 * Passes the stored native handle to ModuleMediaExtractorJNI.nativePrepare on whichever thread
 * runs this task.
 */
package global.runtime;

public final class MediaPrepareTask implements Runnable {
    public final long handle;

    public MediaPrepareTask(long handle) {
        this.handle = handle;
    }

    @Override
    public final void run() {
        ModuleMediaExtractorJNI.nativePrepare(handle);
    }
}
