/*
 * Runnable that, when run, wraps its stored request arguments in an HttpRequestRunnable, adds the call
 * to the dispatcher's pending queue, and then calls HttpClientModule.drainQueue.
 */
package global.runtime;

import okhttp3.OkHttpClient;

public final class NetworkRequestTask implements Runnable {
    /**
     * Held as Object and cast to OkHttpClient only in run, so a client of any other type fails
     * there with a ClassCastException.
     */
    public final Object client;
    public final long timeoutMillis;
    public final String url;
    public final String method;
    public final long contentLength;
    public final String[] headers;
    public final byte[] body;
    public final HttpClientModule owner;

    @Override
    public void run() {
        HttpRequestRunnable task = new HttpRequestRunnable(this.owner, (OkHttpClient)this.client, this.timeoutMillis, this.url, this.method, this.contentLength, this.headers, this.body);
        // The call is queued before the drain so that the drain can see it.
        this.owner.pool.pendingTasks.offer(task);
        HttpClientModule.drainQueue(this.owner);
    }

    public NetworkRequestTask(HttpClientModule owner, Object client, long timeoutMillis, String url, String method, long contentLength, String[] headers, byte[] body) {
        this.owner = owner;
        this.client = client;
        this.timeoutMillis = timeoutMillis;
        this.url = url;
        this.method = method;
        this.contentLength = contentLength;
        this.headers = headers;
        this.body = body;
    }
}
