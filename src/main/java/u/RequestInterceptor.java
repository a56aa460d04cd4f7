/*
 * Last look at a request before HttpRequester sends it.
 */
package u;

import okhttp3.Request;

public interface RequestInterceptor {
    void intercept(Request.Builder builder);
}
