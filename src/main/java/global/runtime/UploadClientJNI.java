/*
 * Java side of a native upload client. Every upload, abort and cancel-all is posted as a task to
 * the main looper, and results go back through the static native callbacks, which take the native
 * pointer and a request identifier. The init task is posted in the constructor, so it runs on the
 * main thread before any task this instance posts later.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

final class UploadClientJNI {
    public final long nativePtr;
    public HttpUploadManager clientState;
    public final GameSystemJNI gameSystem;

    static {
        NativeInit();
    }


    static native void nativeOnUploadHeaders(long ptr, String identifier, String[] headers);

    static native void nativeOnUploadProgress(long ptr, String identifier, long progress, long total);

    static native void nativeOnUploadFailure(long ptr, String identifier, int code, String message);

    static native void nativeOnUploadSuccess(long ptr, String identifier, String body, int code, String[] headers);

    private static native void NativeInit();
    public UploadClientJNI(GameSystemJNI gameSystem, long ptr) {
        this.nativePtr = ptr;
        this.gameSystem = gameSystem;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ClientInitTask(this));
    }
    private void _upload(String identifier, String uri, String filePath, String formName, String[] extendName, String[] extendValue, long timeoutMs) {
        // The label pairs this upload's identifier with nativePtr and travels with the posted
        // task.
        HandleLabel label = new HandleLabel(this.nativePtr, identifier);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UploadEnqueueTask(this, identifier, uri, filePath, formName, extendName, extendValue, timeoutMs, label));
    }

    private void _abort(String identifier) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UploadAbortTask(this, identifier));
    }

    private void _cancelAllRequest() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new UploadCancelTask(this));
    }
}
