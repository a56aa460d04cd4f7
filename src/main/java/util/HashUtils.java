/*
 * MD5 hex digests of text and files: core detail.json/file hashes and plugin package hashes.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HashUtils {
    private HashUtils() {}

    /**
     * A null text gives null rather than a digest; other text is hashed as its UTF-8 bytes.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * try-with-resources closes the stream; a missing or unreadable file gives null.
     */
    public static String hash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return hash(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The MD5 of what the stream holds, or null when it cannot be read. */
    public static String hash(InputStream in) {
        // The stream is read to its end but not closed here; closing it is left to whoever opened
        // it, as hash(File) does.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each byte is masked to 0 to 255 and written as two lower-case hex digits, so -1 becomes ff
     * and a 16-byte MD5 digest gives 32 characters.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
