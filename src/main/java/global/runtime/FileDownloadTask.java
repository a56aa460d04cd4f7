/*
 * Downloads one URL on the calling thread into a temporary file and reports every outcome by
 * posting tasks to the manager's main handler. The constructor copies the request fields from a
 * Bundle. run() builds a per-task OkHttp client and posts the parsed response headers. It then
 * streams the body to a file named by the URL's MD5 hex, posting progress after each chunk and
 * finally either success or an error. Interrupting the running thread is how a download is
 * aborted.
 */
package global.runtime;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

public final class FileDownloadTask implements Runnable {
    public final DownloadFailureNotifier callback;

    public final String identifier;

    public final String url;

    public final String[] headers;

    public final long timeoutMillis;

    /**
     * Set as soon as run() begins; nothing in this class resets it.
     */
    public boolean started = false;

    public final HttpTaskManager manager;

    /**
     * Bundle keys are identifier, url, header and timeout. A missing timeout reads as 0, which
     * OkHttp treats as no timeout for connect, read and write.
     */
    public FileDownloadTask(HttpTaskManager manager, Bundle requestData, DownloadFailureNotifier cb) {
        this.manager = manager;
        this.identifier = requestData.getString("identifier");
        this.url = requestData.getString("url");
        this.headers = requestData.getStringArray("header");
        this.timeoutMillis = requestData.getLong("timeout");
        this.callback = cb;
    }

    /** Flattens the response headers into name/value pairs, joining repeated values with ", ". */
    public static String[] parseHeaders(Response response) {
        Map<String, List<String>> mapList = response.headers().toMultimap();
        Set<String> keys = mapList.keySet();
        // Two slots per header name: the name, then its joined value. For example, two Set-Cookie
        // values a and b become the single value a, b.
        String[] responseHeaders = new String[(keys.size() * 2)];
        int index = 0;
        for (String key : keys) {
            int valueIndex = index + 1;
            responseHeaders[index] = key != null ? key : "";
            List<String> values = mapList.get(key);
            if (values != null) {
                boolean isFirst = true;
                StringBuilder valueStringBuilder = new StringBuilder();
                for (String value : values) {
                    if (!isFirst) {
                        valueStringBuilder.append(", ");
                    }
                    valueStringBuilder.append(value);
                    isFirst = false;
                }
                index = valueIndex + 1;
                responseHeaders[valueIndex] = valueStringBuilder.toString();
            } else {
                index = valueIndex;
            }
        }
        return responseHeaders;
    }

    @Override
    public final void run() {
        this.started = true;
        // Derived from the shared client through newBuilder so its connection pool is reused, with
        // the one task timeout applied to connect, read and write.
        OkHttpClient client = this.manager.httpClient.newBuilder().connectTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS).readTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS).writeTimeout(this.timeoutMillis, TimeUnit.MILLISECONDS).build();
        Request.Builder reqBuilder = new Request.Builder();
        try {
            reqBuilder.url(this.url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            postError(404, e.toString());
            return;
        }
        reqBuilder.tag(this.identifier);
        String[] headerPairs = this.headers;
        // headers holds alternating names and values; header() replaces any earlier value set for
        // the same name.
        for (int i = 0; i < headerPairs.length; i += 2) {
            reqBuilder.header(headerPairs[i], headerPairs[i + 1]);
        }
        Request request = reqBuilder.build();
        Thread currentThread = Thread.currentThread();
        try (Response response = client.newCall(request).execute();
             ResponseBody body = response.body()) {
            String[] responseHeaders = parseHeaders(response);
            // Headers are posted before the status check, so listeners receive them even for a 404
            // or a missing body.
            this.manager.mainHandler.post(new DownloadHeadersTask(this, responseHeaders));
            int responseCode = response.code();
            if (responseCode == 404) {
                postError(responseCode, "Not Found");
                return;
            }
            if (body == null) {
                postError(responseCode, "content is empty");
                return;
            }
            byte[] buffer = new byte[2048];
            StringBuilder stringBuilder = new StringBuilder();
            String path = this.url;
            String urlHash;
            try {
                // The same URL always maps to the same .tmp name, so a new download of it
                // truncates the earlier file when the stream opens.
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(path.getBytes("UTF-8"));
                urlHash = ByteString.of(md5.digest()).hex();
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                String message = e.toString();
                SUDRuntimeLogJNI.Log(5, "rt_md5_util", message);
                Log.e("rt_md5_util", message);
                urlHash = null;
            }
            // The partial download is stored under the MD5 of the URL.
            File partialDownloadDestination = new File(this.manager.downloadDir, stringBuilder.append(urlHash).append(".tmp").toString());
            try (InputStream byteStream = body.byteStream();
                 FileOutputStream partialDownloadWriter = new FileOutputStream(partialDownloadDestination)) {
                // contentLength() is -1 when the length is unknown, which passes this check, so the
                // streamed bytes are held to the same limit below. For example, a length exactly
                // equal to manager.maxFileSize is rejected because the test is >=.
                long totalBytes = body.contentLength();
                long limitSizeBytes = this.manager.maxFileSize;
                if (totalBytes >= limitSizeBytes) {
                    postError(responseCode, "exceed max file size");
                } else {
                    long downloadedBytes = 0;
                    // A 0-byte progress event goes out first, then one per chunk of up to 2048
                    // bytes.
                    this.manager.mainHandler.post(new DownloadProgressTask(this, downloadedBytes, totalBytes));
                    while (true) {
                        int n = byteStream.read(buffer);
                        if (n == -1) {
                            break;
                        }
                        if (downloadedBytes + n >= limitSizeBytes) {
                            postError(responseCode, "exceed max file size");
                            return;
                        }
                        partialDownloadWriter.write(buffer, 0, n);
                        downloadedBytes += n;
                        this.manager.mainHandler.post(new DownloadProgressTask(this, downloadedBytes, totalBytes));
                        // The interrupt flag is polled after each write. The loop then stops
                        // without an exception, and the check below turns it into an aborted error
                        // instead of success.
                        if (currentThread.isInterrupted()) {
                            break;
                        }
                    }
                    partialDownloadWriter.flush();
                    if (currentThread.isInterrupted()) {
                        postError(responseCode, "aborted");
                    } else {
                        this.manager.mainHandler.post(new DownloadSuccessTask(this, partialDownloadDestination, responseCode, responseHeaders));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Interrupted I/O or a set interrupt flag is reported as aborted rather than with
                // the exception text.
                if (!(e instanceof InterruptedIOException) && !currentThread.isInterrupted()) {
                    postError(responseCode, e.toString());
                } else {
                    postError(responseCode, "aborted");
                }
            }
        } catch (IOException e) {
            // Call-level failures: an interrupt gives 0 with aborted, a message equal to timeout
            // gives -1001, and anything else gives 0 with the message.
            if (currentThread.isInterrupted()) {
                postError(0, "aborted");
            } else if ("timeout".equalsIgnoreCase(e.getMessage())) {
                postError(-1001, e.getMessage());
            } else {
                e.printStackTrace();
                postError(0, e.getMessage());
            }
        }
    }

    public final void postError(int responseCode, String message) {
        this.manager.mainHandler.post(new RemoveEntryTask(this, responseCode, message));
    }
}
