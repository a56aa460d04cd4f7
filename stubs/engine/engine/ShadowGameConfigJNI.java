/*
 * Engine stand-in for global.runtime.GameConfigJNI: builds a game's config JSON from its config
 * file when that parses, plus the game id and the additional config's keys.
 */
package engine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.GameConfigJNI", isInAndroidSdk = false)
public class ShadowGameConfigJNI {

    @Implementation
    protected static String NativeGetConfigJsonString(String gameId, String gameRoot, String configFile, String additionalConfig) {
        EngineRecord.record("NativeGetConfigJsonString", gameId, gameRoot, configFile, additionalConfig);
        JSONObject config = parse(configFile == null ? null : readFile(new File(configFile)));
        JSONObject additional = parse(additionalConfig);
        try {
            if (!config.has("gameId")) {
                config.put("gameId", gameId);
            }
            for (Iterator<String> keys = additional.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.put(key, additional.get(key));
            }
        } catch (Exception e) {
            return null;
        }
        return config.toString();
    }

    private static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject parse(String text) {
        try {
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
