/*
 * Runs native extractor preparation asynchronously, through a MediaPrepareTask built from the
 * extractor pointer.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

public class ModuleMediaExtractorJNI {
    static native void nativePrepare(long nativeExtractor);
    private static void _prepareAsync(long nativeExtractor,boolean useWorkerThread) {
        Runnable runnable = new MediaPrepareTask(nativeExtractor);
        // A new thread is started for every call; otherwise the task is queued on the main looper
        // and runs after current main-thread work.
        if(useWorkerThread) {
            Thread thread = new Thread(runnable);
            thread.start();
        }
        else{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }
    public static native void NativeInit();
}
