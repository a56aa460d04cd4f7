/*
 * Hex text of a key, as the game package manager takes a game's global key.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import util.HashUtils;

public final class KeyUtils {
    private KeyUtils() {}

    /** The hex of the key's UTF-8 bytes; null or empty gives "". */
    public static String toHex(String key) {
        if (key == null) {
            return "";
        }
        return HashUtils.toHex(key.getBytes(StandardCharsets.UTF_8));
    }
}
