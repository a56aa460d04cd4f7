/*
 * Sends the requests of RuntimeHttpService with OkHttp and returns the reply body. The form with a
 * body POSTs it as JSON; the form without one is a GET. A reply outside 2xx throws.
 */
package u;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import w.RequestTracker;
import x.ExtendInfo;

public final class HttpRequester {
    public static final String REQUEST_ID_HEADER = "sud-sdk-request-id";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client with 15-second connect and read timeouts, used for every request.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs body as UTF-8 JSON; the request id header and the signer are applied in execute.
     */
    public static String request(String url, String body, String requestId, ExtendInfo extendInfo,
                                 RequestTracker tracker, RequestInterceptor interceptor,
                                 RequestSigner signer) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(body, JSON));
        return execute(url, builder, requestId, extendInfo, signer);
    }

    /**
     * The GET form; its PingSigner goes to execute as a RequestSigner, so it signs the builder the
     * same way the POST signer does.
     */
    public static String request(String url, String requestId, ExtendInfo extendInfo,
                                 RequestTracker tracker, RequestInterceptor interceptor,
                                 PingSigner signer) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).get();
        return execute(url, builder, requestId, extendInfo, signer);
    }

    private static String execute(String url, Request.Builder builder, String requestId,
                                  ExtendInfo extendInfo, RequestSigner signer) throws IOException {
        if (requestId != null) {
            builder.addHeader(REQUEST_ID_HEADER, requestId);
        }
        if (signer != null) {
            signer.sign(builder);
        }
        // Timing starts just before the call; costMs covers the call up to the reply headers, not
        // the body read that follows.
        long start = System.nanoTime();
        try (Response response = client.newCall(builder.build()).execute()) {
            // httpCode and costMs are recorded before the status check, so a reply outside 2xx
            // still leaves its code and time in extendInfo; a network error thrown by execute
            // leaves them unset.
            if (extendInfo != null) {
                extendInfo.httpCode = response.code();
                extendInfo.costMs = (System.nanoTime() - start) / 1000000L;
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            ResponseBody responseBody = response.body();
            // A reply without a body gives an empty string, and try-with-resources closes the
            // response on every path.
            return responseBody == null ? "" : responseBody.string();
        }
    }
}
