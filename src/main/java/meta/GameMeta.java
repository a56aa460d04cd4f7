/*
 * A game's metadata as its signature carries it (game_meta_str): the game, its code version and
 * package, and the global key of its package.
 */
package meta;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameMeta {
    public String gameId;
    public String codeVersion;
    public String gameVersion;
    public String packagePath;
    public String globalKey;

    public static GameMeta parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        GameMeta meta = new GameMeta();
        meta.gameId = json.getString("game_id");
        meta.codeVersion = json.optString("code_version");
        meta.gameVersion = json.optString("game_version");
        meta.packagePath = json.optString("package_path");
        meta.globalKey = json.optString("global_key");
        return meta;
    }
}
