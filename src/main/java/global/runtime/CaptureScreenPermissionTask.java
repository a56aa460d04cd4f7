/*
 * Adds the media read permission to captureList, then asks the registered permission listener
 * about it, passing the module's permission callback, that permission and the app id. With no
 * listener, native receives an error message instead.
 */
package global.runtime;

import android.util.Log;

public final class CaptureScreenPermissionTask implements Runnable{
    public final ScreenModule request;
    public CaptureScreenPermissionTask(ScreenModule module) {
        this.request = module;
    }

    @Override
    public final void run() {
        if (this.request.permissionListener != null) {
            this.request.captureList.add(this.request.permissionName);
            this.request.permissionListener.beforeQuerySystemPermission(this.request.permissionQuery, "", this.request.permissionName, this.request.gameSystem.appId, 2, true);
        } else {
            SUDRuntimeLogJNI.Log(5, "rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            Log.e("rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            this.request.nativeOnUserCaptureScreen(this.request.gameSystem.getJNIPtr(), "Listening failed: no permission to read album");
        }

    }
}
