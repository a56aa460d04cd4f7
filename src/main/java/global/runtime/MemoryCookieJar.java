/*
 * In-memory OkHttp cookie store keyed by host only: each response replaces the whole cookie list
 * saved for its host, and a request gets that list or a new empty one.
 */
package global.runtime;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class MemoryCookieJar implements CookieJar {
    public final HttpUploadManager manager;

    public MemoryCookieJar(HttpUploadManager state) {
        manager = state;
    }

    @Override
    public final void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        manager.tasksByIdentifier.put(httpUrl.host(), list);
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl httpUrl) {
        List<Cookie> list = (List<Cookie>) manager.tasksByIdentifier.get(httpUrl.host());
        return list != null ? list : new ArrayList<Cookie>();
    }
}
