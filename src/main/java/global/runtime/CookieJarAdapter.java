/*
 * Adapts OkHttp's CookieJar to an in-memory per-host map held in the HttpTaskManager's cookies
 * field. Cookies from a response replace everything stored for that host. A request gets that
 * host's list, or an empty list when none is stored.
 */
package global.runtime;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class CookieJarAdapter implements CookieJar {
    public final HttpTaskManager cookieStore;

    public CookieJarAdapter(final HttpTaskManager cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public final void saveFromResponse(final HttpUrl httpUrl, final List<Cookie> cookies) {
        // Keyed by host alone, so all paths and ports of a host share one list, and each response
        // overwrites the previous one.
        this.cookieStore.cookies.put(httpUrl.host(), cookies);
    }

    @Override
    public final List<Cookie> loadForRequest(final HttpUrl httpUrl) {
        final List<Cookie> list = this.cookieStore.cookies.get(httpUrl.host());
        if (list != null) {
            return list;
        }
        return new ArrayList<Cookie>();
    }
}
