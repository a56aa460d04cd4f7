/*
 * Carries the download directory, maximum file size and owning download client, so that running
 * it, possibly later on another thread, builds the client's HttpTaskManager.
 */
package global.runtime;

/*
 * Builds the download client's HttpTaskManager from the stored directory,
 * size and the system's HTTP cache when run.
 */
public final class HttpCacheInitTask implements Runnable {
    public final String downloadDir;
    public final int maxFileSize;
    public final DownloadClientJNI client;

    public HttpCacheInitTask(DownloadClientJNI owner,
                             String downloadDir,
                             int maxFileSize) {
        client = owner;
        this.downloadDir = downloadDir;
        this.maxFileSize = maxFileSize;
    }

    @Override
    public final void run() {
      // Each run replaces any existing manager, and client.system must already be set when this
      // executes.
      client.taskManager = new HttpTaskManager(downloadDir, maxFileSize, client.system.getHttpCache());
    }
}
