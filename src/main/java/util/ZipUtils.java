/*
 * Unpacks the zipped files of a core download (zip4j).
 */
package util;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;

public final class ZipUtils {
    private ZipUtils() {}

    public static boolean unzip(String src, String dest, String password) {
        try {
            ZipFile zip = TextUtils.isEmpty(password) ? new ZipFile(src) : new ZipFile(src, password.toCharArray());
            zip.extractAll(dest);
            return true;
        } catch (Exception e) {
            RtLog.log(5, "rt_zip_util", "unzip error: " + e);
            return false;
        }
    }
}
