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

public final class ScreenshotStateListener implements GameStateSource.StateListener {

    public final ScreenModule owner;

    public ScreenshotStateListener(ScreenModule owner) {
        this.owner = owner;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        // state 0 -> 1: module is starting
        if (oldState == 0 && newState == 1) {
            // start thread
            owner.handlerThread = new HandlerThread("Screenshot_Observer");
            owner.handlerThread.start();

            // create observer
            Handler handler = new Handler(owner.handlerThread.getLooper());
            // Both observers share one handler, so their callbacks run in order on the
            // Screenshot_Observer thread; this method builds them but does not register them.
            owner.internalObserver = new MediaStoreObserver(owner, Media.INTERNAL_CONTENT_URI, handler);
            owner.externalObserver = new MediaStoreObserver(owner, Media.EXTERNAL_CONTENT_URI, handler);
            owner.nativeCreate(owner.gameSystem.getJNIPtr());
        } else if (newState == 0 && owner.captureEnabled) {
            // remove observer
            owner.gameSystem.context.getContentResolver().unregisterContentObserver(owner.internalObserver);
            owner.gameSystem.context.getContentResolver().unregisterContentObserver(owner.externalObserver);
            owner.captureEnabled = false;
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            // stop thread
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
            // The null check and reset let onStateChanged and onFailure share this teardown
            // without reaching a thread that has already been quit.
            if (owner.handlerThread != null) {
                // quitSafely lets messages already due on the looper finish before the thread
                // stops.
                owner.handlerThread.quitSafely();
                owner.handlerThread = null;
            }
        }
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable throwable) {
        String msg = "ModuleRuntimeScreen onFailure:" + throwable;
        SUDRuntimeLogJNI.Log(5, "rt_screen_java", msg);
        Log.e("rt_screen_java", msg);
        if (oldState == 0 && newState == 1) {
            // stop thread
            owner.nativeDestroy(owner.gameSystem.getJNIPtr());
            if (owner.handlerThread != null) {
                owner.handlerThread.quitSafely();
                owner.handlerThread = null;
            }
        }
    }
}
