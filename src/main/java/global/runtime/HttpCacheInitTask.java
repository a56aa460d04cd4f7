/*
 * Carries the URL, cache size and owning download client, so that running it, possibly later on
 * another thread, builds the client's HttpTaskManager.
 */
package global.runtime;

/*
 * Builds the download client's HttpTaskManager from the stored URL,
 * size and the system's HTTP cache when run.
 */
public final class HttpCacheInitTask implements Runnable {
    public final String url;
    public final int cacheSize;
    public final DownloadClientJNI client;

    public HttpCacheInitTask(DownloadClientJNI owner,
                             String applicationURL,
                             int cacheSizeKB) {
        client = owner;
        url = applicationURL;
        cacheSize = cacheSizeKB;
    }

    @Override
    public final void run() {
      // Each run replaces any existing manager, and client.system must already be set when this
      // executes.
      client.taskManager = new HttpTaskManager(url, cacheSize, client.system.getHttpCache());
    }
}
