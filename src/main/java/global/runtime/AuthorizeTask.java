/*
 * Runnable that answers a permission query by reading the first entry of a JSON array as an API
 * name, mapping known names to scope strings, and passing the scope and callback id to the
 * module's registered listener. If no callback is registered, or the JSON cannot be parsed, it
 * reports through notifyAuthorize instead and stops.
 */
package global.runtime;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public final class AuthorizeTask implements Runnable {

    public final PermissionModule module;
    public final String permissionJson;
    public final String callbackId;

    public AuthorizeTask(PermissionModule module, String permissionJson, String callbackId) {
        this.module = module;
        this.permissionJson = permissionJson;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Without a listener, the raw JSON goes back as the second notifyAuthorize argument and no
        // query is made.
        if (module.callback == null) {
            module.notifyAuthorize(null, permissionJson, null);
            String msg = "not register GameQueryPermissionListener";
            SUDRuntimeLogJNI.Log(5, "rt_permission_java", msg);
            Log.e("rt_permission_java", msg);
            return;
        }

        String apiName;
        try {
            JSONArray array = new JSONArray(permissionJson);
            // Only index 0 is read, so extra entries are ignored; "[]" throws JSONException here
            // and takes the invalid-string path.
            apiName = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            module.notifyAuthorize(null, null, "invalid permission string");
            return;
        }

        // unknown API names are passed on unchanged
        String authScope = apiName;
        // For example, ["location"] becomes "scope.userLocation".
        switch (apiName) {
            case "userInfo":
                authScope = "scope.userInfo";
                break;

            case "location":
                authScope = "scope.userLocation";
                break;

            case "camera":
                authScope = "scope.camera";
                break;

            case "record":
                authScope = "scope.record";
                break;

            case "writePhotosAlbum":
                authScope = "scope.writePhotosAlbum";
                break;
        }

        module.callback.onQueryPermission(module.helper, authScope, callbackId);
    }
}
