/*
 * Reports a download's failure to native code for one file id, logging it under the download's url
 * first.
 */
package global.runtime;

import android.util.Log;

public final class DownloadFailureNotifier {

    public final String url;

    public final String fileId;

    public final String fileName;

    public final DownloadClientJNI downloadClient;

    public DownloadFailureNotifier(DownloadClientJNI downloadClient, String url, String fileId, String outputFilePath) {
        this.url = url;
        this.fileId = fileId;
        this.fileName = outputFilePath;
        this.downloadClient = downloadClient;
    }

    public final void reportFailure(int stage, String message) {
        // Holding the client's monitor across both the check and the native call keeps code that
        // zeroes nativePointer under the same lock from doing so in between; once the pointer is 0
        // the report is dropped.
        synchronized (downloadClient) {
            if (downloadClient.nativePointer != 0L) {
                Log.e("rt_download_jni", url + " download failure:" + message);
                DownloadClientJNI.nativeOnDownloadFailure(downloadClient.nativePointer, fileId, stage, message);
            }
        }
    }
}
