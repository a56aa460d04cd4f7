/*
 * Signs one request of RuntimeHttpService: the signed SDK headers over the body, and the user
 * token where the endpoint needs one.
 */
package u;

import okhttp3.Request;

public class RequestSigner {
    public static final String USER_TOKEN_HEADER = "sud-sdk-user-token";

    public final RuntimeHttpService service;
    public final String body;
    public final String userToken;

    public RequestSigner(RuntimeHttpService service, String body) {
        this(service, body, null);
    }

    public RequestSigner(RuntimeHttpService service, String body, String userToken) {
        this.service = service;
        this.body = body;
        this.userToken = userToken;
    }

    public void sign(Request.Builder builder) {
        RuntimeHttpService.addSignedHeaders(service, body, builder);
        if (userToken != null) {
            builder.addHeader(USER_TOKEN_HEADER, userToken);
        }
    }
}
