/*
 * Engine stand-in for global.runtime.GameConfigJNI: builds a game's config JSON from its config
 * file when that parses, plus the game id. The config file lies in a plain folder or, as
 * .../<gameId>.sp/manifest.json, inside the package archive that the .sp is; the fourth argument
 * (the game's key in hex) is not config and is not read.
 */
package engine;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.GameConfigJNI", isInAndroidSdk = false)
public class ShadowGameConfigJNI {

    @Implementation
    protected static String NativeGetConfigJsonString(String gameId, String gameRoot, String configFile, String additionalConfig) {
        EngineRecord.record("NativeGetConfigJsonString", gameId, gameRoot, configFile, additionalConfig);
        JSONObject config = parse(configFile == null ? null : readFile(new File(configFile)));
        try {
            if (!config.has("gameId")) {
                config.put("gameId", gameId);
            }
        } catch (Exception e) {
            return null;
        }
        return config.toString();
    }

    private static String readFile(File file) {
        try {
            File archive = file.getParentFile();
            if (archive == null || !archive.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            try (ZipFile zip = new ZipFile(archive)) {
                ZipEntry entry = zip.getEntry(file.getName());
                try (InputStream in = zip.getInputStream(entry)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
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
