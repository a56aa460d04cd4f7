/*
 * Runs when a system permission query continues. If the screen module is waiting on its read
 * permission, it takes that permission off captureList. If the permission is still not granted, it
 * reports the capture failure to native.
 */
package global.runtime;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public final class PermissionQueryListener implements GameStateSource.PermissionCallback {
    public final ScreenModule module;

    public PermissionQueryListener(ScreenModule module) { this.module = module; }

    @Override
    public final void continueQuerySystemPermission(String permission) {
        ScreenModule owner = module;
        // An empty captureList or any other permission leaves everything unchanged. The name is
        // compared ignoring case.
        if (owner.captureList.isEmpty()) {
            return;
        }
        if (!permission.equalsIgnoreCase(owner.permissionName)) {
            return;
        }
        if (owner.captureList.size() > 0) {
            owner.captureList.remove(owner.permissionName);
            if (ActivityCompat.checkSelfPermission(owner.gameSystem.context,
                    owner.permissionName) != PackageManager.PERMISSION_GRANTED) {
                // Only the denied case reaches native. A grant just removes the entry.
                owner.nativeOnUserCaptureScreen(owner.gameSystem.getJNIPtr(),
                        "Listening failed: no permission to read album");
            }
        }
    }

}
