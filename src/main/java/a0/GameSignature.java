/*
 * Result of the game signature call. getSignature gives it as the JSON text a signature start
 * takes (game_meta_str with its game_signature_hash).
 */
package a0;

import java.util.HashMap;

import org.json.JSONObject;

public final class GameSignature {
    public String encType;
    public String metaStr;
    public String signatureHash;

    public String getSignature() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("secret_enc_type", encType);
        fields.put("game_meta_str", metaStr);
        fields.put("game_signature_hash", signatureHash);
        return new JSONObject(fields).toString();
    }
}
