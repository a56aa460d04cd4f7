/* Stand-in for the maker's file helpers (not on any registry): reads a file as text. */
package global.sud.base.utils;

import java.io.File;
import java.nio.file.Files;

public final class FileIOUtils {
    private FileIOUtils() {}

    /** The file's text, or null when it cannot be read. */
    public static String readFile2String(File file, String charsetName) {
        try {
            return new String(Files.readAllBytes(file.toPath()), charsetName);
        } catch (Exception e) {
            return null;
        }
    }
}
