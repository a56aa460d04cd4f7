/*
 * Holds shared upload state: a pending queue, maps of running tasks and their futures keyed by
 * identifier, and a main-thread handler for callbacks. It also holds one OkHttp client with an
 * in-memory cookie jar, which each task copies with its own timeouts. Each call to startNextTask
 * moves at most one queued task into the running set and the executor.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class HttpUploadManager {
    public static final MediaType FORM_DATA_TYPE = MediaType.parse("multipart/form-data");
    /**
     * Core size 1, at most 5 threads, a one-slot queue, and extra idle threads dropped after 1000
     * ms; submissions beyond that go to UploadRejectHandler.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(1), new UploadRejectHandler(this));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LinkedList<UploadTask> pendingTasks = new LinkedList<>();
    public final HashMap tasksByIdentifier = new HashMap<>();
    public final HashMap<String, Future<?>> futures = new HashMap<>();
    public final HashMap<String, UploadTask> runningTasks = new HashMap<>();
    public final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar(this)).build();

    public void startNextTask() {
        // Does nothing when five tasks are running or none are pending; the task is registered as
        // running before it is submitted.
        if (this.runningTasks.size() < 5 && this.pendingTasks.size() > 0) {
            UploadTask task = this.pendingTasks.poll();
            this.runningTasks.put(task.identifier, task);
            this.futures.put(task.identifier, this.executor.submit(task));
        }
    }
}
