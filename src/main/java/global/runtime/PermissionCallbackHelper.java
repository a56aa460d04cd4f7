/*
 * Turns one permission result into the JSON array that PermissionModule.notifyAuthorize takes,
 * placing it in the first, granted argument or the second, denied argument.
 */
package global.runtime;

import android.text.TextUtils;

import org.json.JSONArray;

public final class PermissionCallbackHelper implements GameStateSource.TextCompletionListener {
    public final PermissionModule module;

    @Override
    public void complete(String permission, boolean result) {

        JSONArray jsonArray = new JSONArray();
        // A null or empty permission yields the empty array [] rather than an array holding an
        // empty string.
        if (!TextUtils.isEmpty(permission)) {
            jsonArray.put(permission);
        }

        String jsonString = jsonArray.toString();
        // The third notifyAuthorize argument is always null here.
        if (result) {
            module.notifyAuthorize(jsonString, null, null);
        } else {
            module.notifyAuthorize(null, jsonString, null);
        }

    }

    public PermissionCallbackHelper(PermissionModule module) {
        this.module = module;
    }
}
