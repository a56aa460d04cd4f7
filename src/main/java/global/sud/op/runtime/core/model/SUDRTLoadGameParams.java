/*
 * What SUDRT.loadPackage loads: the game (by folder, id or signature), its version and the user.
 */
package global.sud.op.runtime.core.model;

import android.content.Context;
import android.text.TextUtils;

public class SUDRTLoadGameParams {
    public Context context;
    public String userId;
    public String gameId;
    public String version;
    public String path;
    public SUDOPGamePathType pathType;
    public String gameSignature;

    /** A context, a user and a path type, with the id, or the folder or signature in path, that type names. */
    public boolean check() {
        if (context == null || TextUtils.isEmpty(userId) || pathType == null) {
            return false;
        }
        switch (pathType) {
            case GAME_ID:
                return !TextUtils.isEmpty(gameId);
            default:
                // a signature load carries the signature text in path, as a directory load its folder
                return !TextUtils.isEmpty(path);
        }
    }

    public SUDRTLoadGameParams deepCopy() {
        SUDRTLoadGameParams copy = new SUDRTLoadGameParams();
        copy.context = context;
        copy.userId = userId;
        copy.gameId = gameId;
        copy.version = version;
        copy.path = path;
        copy.pathType = pathType;
        copy.gameSignature = gameSignature;
        return copy;
    }
}
