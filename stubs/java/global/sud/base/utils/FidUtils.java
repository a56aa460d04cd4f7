/* Stand-in for the maker's file-id helper (not on any registry): hex digest of a file. */
package global.sud.base.utils;

import global.sud.op.runtime.core.model.FIDType;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FidUtils {
    private FidUtils() {}

    /** The file's digest in lower-case hex, or null when it cannot be read. */
    public static String getFid(String path, FIDType type) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance(type.name());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
