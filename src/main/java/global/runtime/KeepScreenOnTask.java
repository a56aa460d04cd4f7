/*
 * Sets or clears the keep-screen-on window flag for the hosting activity, and always reports the
 * outcome to native code with the request id.
 */
package global.runtime;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public final class KeepScreenOnTask implements Runnable {
    public final boolean keepOn;
    public final int requestId;
    public final ScreenModule screenModule;

    public KeepScreenOnTask(ScreenModule module, boolean keepOn, int id) {
        screenModule = module;
        this.keepOn = keepOn;
        requestId = id;
    }

    @Override
    public final void run() {
        boolean success = false;
        Bundle bundle = new Bundle();
        bundle.putString("rt_package_game_id", screenModule.gameSystem.appId);
        // A registered listener can veto the change through queryChangeScreenKeepOn and receives
        // the game id in the bundle; with no listener the change is allowed.
        if (screenModule.brightnessListener == null || screenModule.brightnessListener.queryChangeScreenKeepOn(keepOn, bundle)) {
            GameViewHolder viewHolder = (GameViewHolder) screenModule.gameSystem.weakRefHolder.get();
            if (viewHolder != null) {
                Window window = viewHolder.getActivityWindow();
                if (window != null) {
                    if (keepOn) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // Success needs an allowed request, a live activity and a window; if any of
                    // these is missing, false is reported.
                    success = true;
                }
            }
        }
        screenModule.nativeOnKeepScreenOn(screenModule.gameSystem.getJNIPtr(), requestId, success);
    }
}
