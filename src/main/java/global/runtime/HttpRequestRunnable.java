/*
 * Performs one HTTP call through OkHttp on a worker thread and reports each stage by posting
 * runnables to the owner's mainHandler, so native callbacks run on that handler's thread. run
 * builds a per-request client and request, then posts NativeRequestStartTask, then
 * NativeResponseStartTask with the final URL, status and flattened headers, then a
 * ProgressRunnable per read, then ResponseContentTask. Every failure instead goes through
 * reportResult with type 1 for general errors, 3 for socket timeouts or 4 for interruption.
 */
package global.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpRequestRunnable implements Runnable {
    public final HttpClientModule owner;
    public final OkHttpClient client;
    public final long requestId;
    public final String method;
    public final String url;
    public final String[] headerPairs;
    public final long timeoutMillis;
    public final byte[] payload;
    /**
     * Starts as UTF-8 plain text and is overwritten by run with the last Content-Type in
     * headerPairs; HttpRequestBody receives this runnable, not a copied type.
     */
    public MediaType contentType;
    public boolean started;

    public HttpRequestRunnable(HttpClientModule owner, OkHttpClient client, long requestId, String method, String url, long timeoutMillis, String[] headerPairs, byte[] payload) {
        this.started = false;
        this.contentType = MediaType.parse("text/plain; charset=utf-8");
        this.owner = owner;
        this.client = client;
        this.requestId = requestId;
        this.method = method;
        this.url = url;
        this.headerPairs = headerPairs;
        this.timeoutMillis = timeoutMillis;
        this.payload = payload;
    }

    // Flattens the response headers into name/value pairs; repeated values are joined with ", ".
    public static String[] headersOf(Response response) {
        Map<String, List<String>> multimap;
        // Two slots per distinct header name, for example two names give length 4 laid out as
        // name, joined value, name, joined value.
        String[] result = new String[(multimap = response.headers().toMultimap()).size() * 2];
        int index = 0;
        for (String name : multimap.keySet()) {
            int valueIndex;
            if (name == null) {
                result[index] = "";
                valueIndex = index + 1;
            } else {
                result[index] = name;
                valueIndex = index + 1;
            }
            List<String> values;
            if ((values = multimap.get(name)) == null) {
                index = valueIndex;
                continue;
            }
            boolean first = true;
            // Values of one name are joined in list order, so Set-Cookie with a and b becomes "a,
            // b".
            StringBuilder builder = new StringBuilder();
            for (String value : values) {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                builder.append(value);
            }
            result[valueIndex] = builder.toString();
            index = valueIndex + 1;
        }
        return result;
    }

    @Override
    public final void run() {
        this.started = true;
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // newBuilder derives a client from the shared one, and the limit applies separately to
        // connecting, each read and each write, not to the whole call.
        OkHttpClient client = this.client.newBuilder().connectTimeout(this.timeoutMillis, timeUnit).readTimeout(this.timeoutMillis, timeUnit).writeTimeout(this.timeoutMillis, timeUnit).build();
        Request.Builder builder = new Request.Builder();
        builder.tag(Long.valueOf(this.requestId));
        try {
            // An unparseable URL makes the builder throw; it becomes a general failure with status
            // 0, and no other event is posted.
            builder.url(this.url);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            reportResult(0, 1, iae.toString());
            return;
        }
        RequestBody body = null;
        // A payload always becomes the body; POST and PUT without one get an empty body because
        // OkHttp rejects those methods bodiless, while a GET with a payload makes builder.method
        // throw below.
        if (this.payload != null) {
            body = new HttpRequestBody(this);
        } else if (this.method.equals("POST") || this.method.equals("PUT")) {
            body = RequestBody.create((MediaType) null, "");
        }
        try {
            builder.method(this.method, body);
        } catch (Exception ex) {
            ex.printStackTrace();
            String errMsg = ex.getLocalizedMessage();
            if (errMsg == null) {
                reportResult(0, 1, "unknown error");
            } else {
                reportResult(0, 1, errMsg);
            }
            return;
        }
        if (this.headerPairs != null) {
            for (int i = 0; i < this.headerPairs.length; i += 2) {
                if ("Content-Type".equalsIgnoreCase(this.headerPairs[i])) {
                    this.contentType = MediaType.parse(this.headerPairs[i + 1]);
                }
            }
            for (int i = 0; i < this.headerPairs.length; i += 2) {
                // header replaces any earlier value for the same name, so duplicate names end with
                // the last one given.
                builder.header(this.headerPairs[i], this.headerPairs[i + 1]);
            }
        }
        // Posted before the call executes, so the started event always precedes response and
        // progress events on the handler.
        this.owner.mainHandler.post(new NativeRequestStartTask(this));
        Request request = builder.build();
        try (Response response = client.newCall(request).execute();
             ResponseBody responseBody = response.body()) {
            int httpCode = response.code();
            String httpMessage = response.message();
            String url = response.request().url().toString();
            String[] headers = headersOf(response);
            this.owner.mainHandler.post(new NativeResponseStartTask(this, url, httpCode, httpMessage, headers));
            if (responseBody == null) {
                reportResult(httpCode, 1, "content is empty");
                return;
            }
            Thread currentThread = Thread.currentThread();
            try (InputStream in = responseBody.byteStream()) {
                long contentLength = responseBody.contentLength();
                long totalRead = 0;
                int lastRead = 0;
                byte[] chunk = null;
                // Each pass reports the chunk read in the previous pass before reading the next one.
                while (!currentThread.isInterrupted()) {
                    // Each pass posts what the previous read produced, so the first post carries
                    // zero bytes and a null chunk; a fresh array is allocated per read because the
                    // posted runnable still holds the old one.
                    this.owner.mainHandler.post(new ProgressRunnable(this, totalRead, contentLength, chunk, lastRead));
                    chunk = new byte[2048];
                    lastRead = in.read(chunk);
                    totalRead += lastRead;
                    // On end of stream the loop breaks before posting, so the -1 read and the
                    // total it lowered by one are never reported.
                    if (lastRead == -1) {
                        break;
                    }
                }
                if (currentThread.isInterrupted()) {
                    reportResult(httpCode, 4, "aborted");
                } else {
                    this.owner.mainHandler.post(new ResponseContentTask(this));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // An InterruptedIOException or a set interrupt flag means the read was cancelled
                // and becomes type 4; anything else is a general failure keeping the HTTP code.
                if (!(ex instanceof InterruptedIOException) && !currentThread.isInterrupted()) {
                    String errMsg = ex.getLocalizedMessage();
                    if (errMsg == null) {
                        reportResult(httpCode, 1, "unknown error");
                    } else {
                        reportResult(httpCode, 1, errMsg);
                    }
                } else {
                    reportResult(httpCode, 4, "aborted");
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            String errMsg = ioe.getLocalizedMessage();
            // The null-message check comes first, so a timeout or interruption without a message
            // is reported as type 1, not 3 or 4, with status 0 since no response exists.
            if (errMsg == null) {
                reportResult(0, 1, "unknown error");
            } else if (ioe instanceof SocketTimeoutException) {
                reportResult(0, 3, errMsg);
            } else if (ioe instanceof InterruptedIOException) {
                reportResult(0, 4, "aborted");
            } else {
                reportResult(0, 1, errMsg);
            }
        }
    }

    /**
     * Posted rather than delivered directly, so the failure reaches the handler after every event
     * this runnable has already queued.
     */
    public final void reportResult(int statusCode, int errorCode, String errorMsg) {
        this.owner.mainHandler.post(new ResponseFailureRunnable(this, statusCode, errorMsg, errorCode));
    }
}
