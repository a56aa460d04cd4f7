/*
 * Handles tasks the request pool refuses by reposting them to the main thread, where TaskRunner or
 * DelayedTaskRunner submits them again.
 */
package global.runtime;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

    public final class RejectedTaskHandler implements RejectedExecutionHandler {
        public final RequestRegistry owner;

        public RejectedTaskHandler(RequestRegistry owner) {
            this.owner = owner;
        }

        /**
         * Outstanding is tasks ever scheduled minus those completed. With 15 scheduled and 7
         * completed, 8 are outstanding, so the task is reposted at once; at 10 or more it waits 10
         * ms. A retry that is refused again returns to this method.
         */
        @Override
        public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            // Retry right away while few tasks are outstanding, otherwise retry after a short delay
            if (executor.getTaskCount() - executor.getCompletedTaskCount() < 10L) {
                this.owner.mainHandler.post(new TaskRunner(this, executor, runnable));
                return;
            }
            SUDRuntimeLogJNI.Log(4, "rt_http_client_java", "httpclient task delayed");
            Log.w("rt_http_client_java", "httpclient task delayed");
            this.owner.mainHandler.postDelayed(new DelayedTaskRunner(this, executor, runnable), 10L);
        }
    }
