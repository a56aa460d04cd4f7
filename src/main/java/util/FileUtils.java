/*
 * File helpers of the runtime managers: JSON/text reading, recursive delete, directory creation,
 * copy, and the file walks of core removal and cache cleanup.
 */
package util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

public final class FileUtils {
    private static final String TAG = "rt_file_util";

    private FileUtils() {}

    /** The file's text as UTF-8, or null when it cannot be read. */
    public static String readString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int off = 0, n;
            while (off < buffer.length && (n = in.read(buffer, off, buffer.length - off)) > 0) {
                off += n;
            }
            return new String(buffer, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's JSON object, or null when it is missing or not a JSON object. */
    public static JSONObject readJson(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String text = readString(file);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            RtLog.log(5, TAG, "readJsonFromFile error: " + e);
            Log.e(TAG, "readJsonFromFile error", e);
            return null;
        }
    }

    /** Deletes a file, or a directory with everything under it; true when nothing is left. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void ensureDirectory(File dir) throws IOException {
        if (!mkdirs(dir)) {
            throw new IOException("can not create directory " + dir.getAbsolutePath());
        }
    }

    public static boolean copyFile(String src, String dest) {
        File target = new File(dest);
        if (target.getParentFile() != null && !mkdirs(target.getParentFile())) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            RtLog.log(5, TAG, "copyFile error: " + e);
            Log.e(TAG, "copyFile error", e);
            return false;
        }
    }

    /** Adds the paths of the files in dir (and, when recursive, in its subdirectories) to out. */
    public static void collectFiles(String dir, ArrayList<String> out, boolean recursive) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    collectFiles(file.getAbsolutePath(), out, true);
                }
            } else {
                out.add(file.getAbsolutePath());
            }
        }
    }

    /** A path may go when nothing is there any more or it is an empty directory. */
    public static boolean isSafeToDelete(String path) {
        File file = new File(path);
        String[] children;
        return !file.exists() || (file.isDirectory() && (children = file.list()) != null && children.length == 0);
    }
}
