/*
 * Passes the stored native handle to ModuleMediaExtractorJNI.nativePrepare on whichever thread
 * runs this task.
 */
package global.runtime;

public final class MediaPrepareTask implements Runnable {
    public final long handle;

    public MediaPrepareTask(long _handle) {
        handle = _handle;
    }

    @Override
    public final void run() {
        ModuleMediaExtractorJNI.nativePrepare(handle);
    }
}
