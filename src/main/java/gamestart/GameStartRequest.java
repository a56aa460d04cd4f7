/*
 * What a game start names: the game folder, id or signature text (path, by pathType), the game id
 * and version, and the context to show it in.
 */
package gamestart;

import android.content.Context;

import global.sud.op.runtime.core.model.SUDOPGamePathType;

public final class GameStartRequest {
    public String path;
    public SUDOPGamePathType pathType;
    public Context context;
    public String gameId;
    public String version;
}
