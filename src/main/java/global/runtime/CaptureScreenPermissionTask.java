/*
 * Adds the media read permission to captureList, then asks the registered permission listener
 * about it, passing the module's permission callback, that permission and the app id. With no
 * listener, native receives an error message instead.
 */
package global.runtime;

import android.util.Log;

public final class CaptureScreenPermissionTask implements Runnable{
    public final ScreenModule module;
    public CaptureScreenPermissionTask(ScreenModule module) {
        this.module = module;
    }

    @Override
    public final void run() {
        if (this.module.permissionListener != null) {
            this.module.captureList.add(this.module.permissionName);
            this.module.permissionListener.beforeQuerySystemPermission(this.module.permissionQuery, "", this.module.permissionName, this.module.gameSystem.appId, 2, true);
        } else {
            SUDRuntimeLogJNI.Log(5, "rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            Log.e("rt_screen_java", "no authorized listening,refer to setGameQuerySystemPermissionListener");
            this.module.nativeOnUserCaptureScreen(this.module.gameSystem.getJNIPtr(), "Listening failed: no permission to read album");
        }

    }
}
