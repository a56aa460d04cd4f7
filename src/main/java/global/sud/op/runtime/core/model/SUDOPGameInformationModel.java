/*
 * Game information as the server's game-info reply gives it.
 */
package global.sud.op.runtime.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are filled in place by fromJson.
 */
public class SUDOPGameInformationModel {
    public String gameId;
    public String gameName;
    public String gameVersion;
    public String gameIcon;
    public String gameDesc;

    /**
     * Only game_id is required: getString throws JSONException when it is missing, while the other
     * keys fall back through optString to an empty string.
     */
    public void fromJson(JSONObject data) throws JSONException {
        gameId = data.getString("game_id");
        gameName = data.optString("game_name");
        gameVersion = data.optString("game_version");
        gameIcon = data.optString("game_icon");
        gameDesc = data.optString("game_desc");
    }
}
