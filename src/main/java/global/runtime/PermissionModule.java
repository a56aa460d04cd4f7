/*
 * Bridges native permission queries to Android. A native call arrives in _onJniAuthorize and moves
 * to the main thread as an AuthorizeTask. The outcome returns through notifyAuthorize, which
 * packs the granted and denied lists plus an error into JSON for nativeOnAuthorize. A
 * PermissionGameStateListener is registered with the game system at construction.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    public final class PermissionModule extends ModuleQueryPermissionJNI {
        public GameStateSource.PermissionQueryHandler callback;
        public final GameSystemJNI gameSystem;
        public final PermissionCallbackHelper helper = new PermissionCallbackHelper(this);

        public PermissionModule(GameSystemJNI gameSystem) {
            this.gameSystem = gameSystem;
            gameSystem.addGameStateChangeListener(new PermissionGameStateListener(this));
        }

        /**
         * Always posts, even from the main thread, so the query runs on a later loop pass.
         */
        @Override
        public final void _onJniAuthorize(String permission, String callbackId) {
            (new Handler(Looper.getMainLooper())).post(new AuthorizeTask(this, permission, callbackId));
        }

        /**
         * Both list arguments must be JSON array text, and null or empty becomes an empty array.
         * Granted "[\"camera\"]" with denied null yields granted ["camera"] and denied []. A null
         * error leaves the error key out. If either array fails to parse, the failure is logged
         * and nativeOnAuthorize is not called.
         */
        public final void notifyAuthorize(String grantedArray, String deniedArray, String error) {
            JSONObject result = new JSONObject();

            try {
                if (TextUtils.isEmpty(grantedArray)) {
                    grantedArray = "[]";
                }
                result.put("granted", new JSONArray(grantedArray));
                if (TextUtils.isEmpty(deniedArray)) {
                    deniedArray = "[]";
                }
                result.put("denied", new JSONArray(deniedArray));
                result.put("error", error);
            } catch (JSONException e) {
                SUDRuntimeLogJNI.Log(5, "rt_permission_java", "json parse error");
                Log.e("rt_permission_java", "json parse error");
                e.printStackTrace();
                return;
            }
            nativeOnAuthorize(this.gameSystem.getJNIPtr(), result.toString());
        }
    }
