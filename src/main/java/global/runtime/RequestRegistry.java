/*
 * Tracks HTTP request tasks by Long id and tears them all down on demand. The requests and futures
 * maps share the same ids, and a small pool runs the work. When the pool refuses a task,
 * RejectedTaskHandler reposts it through mainHandler, and the runner that resubmits it records its
 * future here. Running this object performs the purge.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

    public final class RequestRegistry implements Runnable {
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        public final LinkedList<HttpRequestRunnable> pendingTasks = new LinkedList<>();
        public final HashMap<Long, Future<?>> futures = new HashMap<>();
        public final HashMap<Long, HttpRequestRunnable> requests = new HashMap<>();
        /**
         * Idle threads beyond the first end after 1000 ms. With ten threads busy and one task
         * queued, the next submission goes to RejectedTaskHandler.
         */
        public final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(1, 10, 1000L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue(1), new RejectedTaskHandler(this));

        /**
         * Cancels each tracked future with interruption, working on copied key sets because
         * entries are removed during the loops. A cancelled request is kept if it has started. One
         * whose future would not cancel is dropped and withdrawn from the pool queue.
         */
        public final void purgeTasks() {
            try {
                this.pendingTasks.clear();
                Iterator keys = (new HashSet(this.futures.keySet())).iterator();

                while (keys.hasNext()) {
                    Long id = (Long) keys.next();

                    Future future = this.futures.get(id);
                    if (future != null) {
                        if (future.cancel(true)) {
                            HttpRequestRunnable request = this.requests.get(id);
                            if (request != null && !request.started) {
                                this.requests.remove(id);
                                this.futures.remove(id);
                            }
                        } else {
                            HttpRequestRunnable request = this.requests.remove(id);
                            if (request != null) {
                                this.executor.remove(request);
                            }
                        }
                    }
                }
                // Futures are cleared whatever happened above, so a started request keeps only
                // its request entry.
                this.futures.clear();

                // Second pass drops every remaining request, started ones included, and pulls
                // each from the pool queue if it is still waiting.
                keys = (new HashSet(this.requests.keySet())).iterator();

                while (keys.hasNext()) {
                    Long id = (Long) keys.next();

                    HttpRequestRunnable request = this.requests.remove(id);
                    if (request != null) {
                        this.executor.remove(request);
                    }
                }
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public final void run() {
            this.purgeTasks();
        }
    }
