/*
 * Builds the JSON replies sent back to the game: {"ret_code":-1,"ret_msg":message} for a failure.
 */
package result;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultBuilder {
    private ResultBuilder() {}

    public static String failure(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret_code", -1);
            json.put("ret_msg", message);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }
}
