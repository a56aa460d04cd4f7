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

    /** A context, a user and a path type, with the folder, id or signature that type names. */
    public boolean check() {
        if (context == null || TextUtils.isEmpty(userId) || pathType == null) {
            return false;
        }
        switch (pathType) {
            case DIR:
                return !TextUtils.isEmpty(path);
            case GAME_ID:
                return !TextUtils.isEmpty(gameId);
            default:
                return !TextUtils.isEmpty(gameSignature);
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
