/*
 * Extracts a plugin package (a zip) into its folder and reports progress and the outcome.
 */
package util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.util.List;

public final class PluginLoader {
    public interface Callback {
        void onProgress(float progress);

        void onSuccess();

        void onFailure(Throwable error);
    }

    private PluginLoader() {}

    /**
     * Entries are extracted one at a time so progress can follow each: with 4 entries it reports
     * 0.25, 0.5, 0.75 and 1.0; a zip with no entries reports no progress and goes straight to
     * onSuccess.
     */
    public static void extract(String src, String dest, Callback callback) {
        try {
            ZipFile zip = new ZipFile(src);
            List<FileHeader> headers = zip.getFileHeaders();
            for (int i = 0; i < headers.size(); i++) {
                zip.extractFile(headers.get(i), dest);
                callback.onProgress((i + 1) / (float) headers.size());
            }
            callback.onSuccess();
        } catch (Exception e) {
            // Any exception ends the loop and goes to onFailure; entries already extracted stay in
            // dest.
            callback.onFailure(e);
        }
    }
}
