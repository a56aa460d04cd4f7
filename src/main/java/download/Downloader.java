/*
 * Downloads a URL into dir/name with OkHttp on the network pool. A file already there under that
 * name is taken as downloaded (callers name files by a hash of what they fetch). The file is
 * written under a temporary name and renamed when complete.
 */
package download;

import global.sud.gi.base.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import u.HttpRequester;
import u.ThreadPools;

public final class Downloader {
    public static final Downloader INSTANCE = new Downloader();

    /** Progress and outcome of one download, told on the UI thread. */
    public interface DownloadCallback {
        void onProgress(long downloaded, long total);

        /** @param filePath the downloaded file */
        void onDownloaded(String filePath);

        void onError(int code, String message);
    }

    public void download(String url, String dir, String name, DownloadCallback callback) {
        ThreadPools.network.execute(() -> run(url, dir, name, callback));
    }

    private void run(String url, String dir, String name, DownloadCallback callback) {
        File target = new File(dir, name);
        if (target.isFile()) {
            ThreadUtils.postUITask(() -> callback.onDownloaded(target.getAbsolutePath()));
            return;
        }
        File temp = new File(dir, name + ".tmp");
        try (Response response = HttpRequester.client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                int code = response.code();
                ThreadUtils.postUITask(() -> callback.onError(code, "download fail HTTP " + code + " " + url));
                return;
            }
            new File(dir).mkdirs();
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long downloaded = done;
                        ThreadUtils.postUITask(() -> callback.onProgress(downloaded, total > 0 ? total : downloaded));
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot move " + temp + " to " + target);
            }
            ThreadUtils.postUITask(() -> callback.onDownloaded(target.getAbsolutePath()));
        } catch (Exception e) {
            temp.delete();
            ThreadUtils.postUITask(() -> callback.onError(d0.ErrorCodes.toErrorCode(e), e.toString()));
        }
    }
}
