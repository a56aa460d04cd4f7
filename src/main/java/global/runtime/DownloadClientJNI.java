/*
 * Moves download work onto the main thread. The constructor and each request post a task object to
 * the main looper, and results return through static native callbacks that take the pointer as an
 * argument. nativePointer is shared with those tasks and is set to 0 when all requests are
 * cancelled.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

final class DownloadClientJNI {

    private static native void NativeInit();
    static {
        NativeInit();
    }

    public long nativePointer;
    public final GameSystemJNI system;
    public HttpTaskManager taskManager;

    public DownloadClientJNI(GameSystemJNI system, long pointer, String downloadDir, int maxFileSize) {
        this.nativePointer = pointer;
        this.system =  system;

        Handler checkHandler  = new Handler(Looper.getMainLooper());
        checkHandler.post(new HttpCacheInitTask(this, downloadDir, maxFileSize));
    }

    private void _download(final String key, final String url, final String[] headers,
                           final long timeout, final String filePath){

        // The notifier is built on the calling thread with the same key and url and is handed
        // to the enqueue task.
        DownloadFailureNotifier notifier = new DownloadFailureNotifier(this, url, key, filePath);

        Handler checkHandler  = new Handler(Looper.getMainLooper());
        checkHandler.post(new DownloadEnqueueTask(this, key, url, headers, timeout, notifier));
    }

    private void _abort(String key){
        Handler checkHandler  = new Handler(Looper.getMainLooper());
        checkHandler.post(new DownloadCancelTask(this, key));
    }

    private  void _cancelAllRequest(){

        // The pointer is cleared under this object's lock before the cancel is posted. Any code
        // that reads it under the same lock therefore sees 0 from then on.
        synchronized (this){
            nativePointer = 0L;
        }

        Handler checkHandler  = new Handler(Looper.getMainLooper());
        checkHandler.post(new DownloadCancelRunnable(this));
    }

    static native void nativeOnDownloadHeaders(long pointer, String key, String[] headers);

    static native void nativeOnDownloadProgress(long nativePointer, String key, long now, long total);

    static native void nativeOnDownloadFailure(long nativePointer, String key, int code, String err);

    static native void nativeOnDownloadSuccess(long pointer, String key, String path, String url, int code, String[] headers);
}
