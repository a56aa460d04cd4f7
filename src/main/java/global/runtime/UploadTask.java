/*
 * Runs one multipart file upload on a worker thread and reports the outcome on the main thread
 * through the manager's handler. The constructor copies its parameters out of a Bundle. run()
 * builds a form from the paired formData entries plus the file part, and derives a client from the
 * manager's shared client with one timeout for connect, read and write. It then executes the
 * request synchronously. Once a response arrives, its headers are posted first, followed by either
 * a success notifier carrying the body text or a failure runnable from notifyResult.
 */
package global.runtime;

import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UploadTask implements Runnable {
    public final HandleLabel callback;
    public final String identifier;
    public final String url;
    public final String filePath;
    public final String name;
    /**
     * Flat pairs, with a header name at each even index and its value right after it; run() needs
     * an even length.
     */
    public final String[] headers;
    /**
     * Same flat name/value pair layout as headers, used for the plain form fields.
     */
    public final String[] formData;
    /**
     * Milliseconds, applied by run() to the connect, read and write timeouts.
     */
    public final long timeout;
    public volatile boolean running;
    public final HttpUploadManager manager;

    public UploadTask(HttpUploadManager httpUploadManager, Bundle task, HandleLabel callback) {
        this.manager = httpUploadManager;
        this.running = false;
        this.identifier = task.getString("identifier");
        this.url = task.getString("url");
        this.filePath = task.getString("filePath");
        this.name = task.getString("name");
        this.headers = task.getStringArray("header");
        this.formData = task.getStringArray("formData");
        // A missing "timeout" key yields 0, which OkHttp treats as no timeout.
        this.timeout = task.getLong("timeout");
        this.callback = callback;
    }

    /**
     * Flattens response headers into name/value pairs, joining repeated values with ", "; for
     * example a header x sent with values a and b becomes the two entries "x" and "a, b".
     */
    public static String[] extractHeaders(Response res) {
        Map<String, List<String>> multimap = res.headers().toMultimap();
        // Two slots per distinct header name: the name and its joined values.
        String[] headers = new String[multimap.keySet().size() * 2];
        int idx = 0;
        for (String key : multimap.keySet()) {
            // A null name is stored as an empty string so the pair layout is kept.
            if (key == null) {
                idx = idx + 1;
                headers[idx - 1] = "";
            } else {
                idx = idx + 1;
                headers[idx - 1] = key;
            }
            List<String> values = multimap.get(key);
            if (values != null) {
                int index = 0;
                StringBuilder sb = new StringBuilder();
                for (String v : values) {
                    int nextIndex = index + 1;
                    // The separator goes before every value except the first.
                    if (index == 0) {
                        index = nextIndex;
                    } else {
                        sb.append(", ");
                        index = nextIndex;
                    }
                    sb.append(v);
                }
                idx = idx + 1;
                headers[idx - 1] = sb.toString();
            }
        }
        return headers;
    }

    @Override
    public void run() {
        // Set as soon as a worker thread starts this task.
        this.running = true;
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        for (int idx = 0; idx < this.formData.length; idx += 2) {
            requestBodyBuilder.addFormDataPart(this.formData[idx], this.formData[idx + 1]);
        }
        File file = new File(this.filePath);
        // The file part comes after all plain fields, under the field name this.name and with the
        // file's base name as its filename.
        requestBodyBuilder.addFormDataPart(this.name, file.getName(), new FileRequestBody(this, file));
        MultipartBody body = requestBodyBuilder.build();
        // newBuilder keeps the shared client's pool and cookie jar and overrides only the three
        // timeouts for this task.
        OkHttpClient client = this.manager.client.newBuilder().connectTimeout(this.timeout, TimeUnit.MILLISECONDS).readTimeout(this.timeout, TimeUnit.MILLISECONDS).writeTimeout(this.timeout, TimeUnit.MILLISECONDS).build();
        Request.Builder builder = new Request.Builder();
        try {
            // An unparsable URL is reported as status 404 without any network call.
            builder.url(this.url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            notifyResult(404, e.toString());
            return;
        }
        builder.tag(this.identifier);
        builder.post(body);
        for (int idx2 = 0; idx2 < this.headers.length; idx2 += 2) {
            // header() replaces an earlier value of the same name, so a repeated name keeps only
            // its last value.
            builder.header(this.headers[idx2], this.headers[idx2 + 1]);
        }
        Request request = builder.build();
        // Captured so this worker's interrupt flag can be checked after the blocking call returns
        // or fails.
        Thread currentThread = Thread.currentThread();
        // try-with-resources closes the body and the response on every path through the block.
        try (Response response = client.newCall(request).execute();
             ResponseBody responseBody = response.body()) {
            String[] headers = UploadTask.extractHeaders(response);
            // Headers and the result go through the same main-thread handler, so listeners always
            // get the headers before the result.
            this.manager.mainHandler.post(new UploadHeadersTask(this, headers));
            int responseCode = response.code();
            if (responseBody == null) {
                notifyResult(responseCode, "content is empty");
            } else if (response.isSuccessful()) {
                // A successful response on an interrupted thread is reported as a failure, keeping
                // the real status code.
                if (currentThread.isInterrupted()) {
                    notifyResult(responseCode, "interrupted");
                } else {
                    // The body is read here on the worker thread, because the response is closed
                    // when the try block ends.
                    this.manager.mainHandler.post(new UploadSuccessNotifier(this, responseBody.string(), responseCode, headers));
                }
            } else {
                notifyResult(responseCode, response.message());
            }
        } catch (IOException e) {
            // Interruption takes priority over the error type and is reported with status 0.
            if (currentThread.isInterrupted()) {
                notifyResult(0, "interrupted");
            } else if (e instanceof SocketTimeoutException) {
                // Timeouts are reported with status -1001; other I/O errors use 0.
                notifyResult(-1001, e.getMessage());
            } else {
                e.printStackTrace();
                notifyResult(0, e.getMessage());
            }
        }
    }

    /**
     * Posts a failure callback with the given status to the main thread; every outcome other than
     * success ends here.
     */
    public void notifyResult(int statusCode, String status) {
        this.manager.mainHandler.post(new UploadFailureRunnable(this, statusCode, status));
    }
}
