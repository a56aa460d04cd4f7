/*
 * Runs FileDownloadTask jobs on a thread pool, with one OkHttpClient sharing the given cache and a
 * cookie adapter. Tasks wait in pendingTasks. drainQueue moves one per call into activeTasks and
 * futures, keyed by identifier, while fewer than 10 are active.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public final class HttpTaskManager {
    public final HashMap<String, List<Cookie>> cookies = new HashMap<>();
    public final ThreadPoolExecutor executor;
    public final Handler mainHandler;
    public final LinkedList<FileDownloadTask> pendingTasks;
    public final HashMap<String, Future<?>> futures;
    public final HashMap<String, FileDownloadTask> activeTasks;
    public final long maxFileSize;
    public final OkHttpClient httpClient;
    public final String downloadDir;

    public HttpTaskManager(String downloadDir, int maxFileSize, Cache cache) {
        // Core 1, at most 10 threads, idle threads kept for 1000 ms, and a queue holding one task.
        // A submission beyond ten running plus one queued goes to DownloadRejectHandler.
        this.executor = new ThreadPoolExecutor(1, 10, 1000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(1), new DownloadRejectHandler(this));
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingTasks = new LinkedList();
        this.futures = new HashMap();
        this.activeTasks = new HashMap();
        this.downloadDir = downloadDir;
        this.maxFileSize = maxFileSize;
        this.httpClient = (new OkHttpClient.Builder()).cache(cache).cookieJar(new CookieJarAdapter(this)).build();
    }

    public final void drainQueue() {
        if (this.activeTasks.size() < 10 && this.pendingTasks.size() > 0) {
            FileDownloadTask task = this.pendingTasks.poll();
            String identifier = task.identifier;
            this.activeTasks.put(identifier, task);
            this.futures.put(identifier, this.executor.submit(task));
        }
    }
}
