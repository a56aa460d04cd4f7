/*
 * Unpacks the zipped files of a core download (zip4j).
 */
package util;

import net.lingala.zip4j.ZipFile;

public final class ZipUtils {
    private ZipUtils() {}

    public static boolean unzip(String src, String dest, String password) {
        try {
            new ZipFile(src).extractAll(dest);
            return true;
        } catch (Exception e) {
            RtLog.log(5, "rt_zip_util", "unzip error: " + e);
            return false;
        }
    }
}
