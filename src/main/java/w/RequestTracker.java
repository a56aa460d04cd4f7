/*
 * Records the URL of the request it follows.
 */
package w;

public final class RequestTracker {
    public String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
