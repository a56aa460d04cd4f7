/*
 * Drives the screenshot monitor's lifecycle from state changes. Before 0-to-1 it starts a handler
 * thread, builds observers for internal and external image content on that thread's looper, and
 * creates the native side. Before any move to 0 it unregisters the observers if they are
 * registered. Reaching 0, or failing the 0-to-1 start, destroys the native side and quits the
 * thread.
 */
package global.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

public final class ScreenshotStateListener implements GameStateListener {

    public final MediaStoreMonitor owner;

    public ScreenshotStateListener(MediaStoreMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void preStateChange(int precondition, int next) {
        // state 0 -> 1: module is starting
        if (precondition == 0 && next == 1) {
            // start thread
            owner.screenshotThread = new HandlerThread("Screenshot_Observer");
            owner.screenshotThread.start();

            // create observer
            Handler handler = new Handler(owner.screenshotThread.getLooper());
            // Both observers share one handler, so their callbacks run in order on the
            // Screenshot_Observer thread; this method builds them but does not register them.
            owner.internalObserver = new ScreenshotObserver(owner, Media.INTERNAL_CONTENT_URI, handler);
            owner.externalObserver = new ScreenshotObserver(owner, Media.EXTERNAL_CONTENT_URI, handler);
            owner.nativeCreate(owner.module.getJNIPtr());
        } else if (next == 0 && owner.registered) {
            // remove observer
            owner.module.context.getContentResolver().unregisterContentObserver(owner.internalObserver);
            owner.module.context.getContentResolver().unregisterContentObserver(owner.externalObserver);
            owner.registered = false;
        }
    }

    @Override
    public void onStateChanged(int orig, int current) {
        if (current == 0) {
            // stop thread
            owner.nativeDestroy(owner.module.getJNIPtr());
            // The null check and reset let onStateChanged and onFailure share this teardown
            // without reaching a thread that has already been quit.
            if (owner.screenshotThread != null) {
                // quitSafely lets messages already due on the looper finish before the thread
                // stops.
                owner.screenshotThread.quitSafely();
                owner.screenshotThread = null;
            }
        }
    }

    @Override
    public void onFailure(int current, int next, Throwable throwable) {
        String str = "ModuleRuntimeScreen onFailure:" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_screen_java", str);
        Log.e("rt_screen_java", str);
        if (current == 0 && next == 1) {
            // stop thread
            owner.nativeDestroy(owner.module.getJNIPtr());
            if (owner.screenshotThread != null) {
                owner.screenshotThread.quitSafely();
                owner.screenshotThread = null;
            }
        }
    }
}
