/*
 * Schedules delayed main-thread messages for a native loop. Native code sets its pointer through
 * _jniSetNativePtr and asks for timers through _jniPostDelay, which are delivered to LoopHandler.
 */
package global.runtime;

import android.os.Looper;
import android.os.Message;

final class LoopModelJNI {
    final native void jniOnTimeout(long nativePtr, int timerID);

    final native void jniOnNotifyAsync(long nativePtr);

    /**
     * Zero until _jniSetNativePtr stores the native loop's pointer.
     */
    public long nativePtr;

    public final LoopHandler handler;

    public LoopModelJNI() {
        nativePtr = 0L;
        handler = new LoopHandler(this, Looper.getMainLooper());
    }

    private void _jniSetNativePtr(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * Each timer becomes a what=1 message carrying arg in arg1; because the handler is bound to
     * the main looper, it fires on the main thread.
     */
    private void _jniPostDelay(int arg, long delayMillis) {
        Message msg = new Message();
        msg.arg1 = arg;
        msg.what = 1;
        handler.sendMessageDelayed(msg, delayMillis);
    }
}
