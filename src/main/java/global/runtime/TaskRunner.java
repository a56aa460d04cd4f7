/*
 * Resubmits a rejected task on the main thread without delay and records its future in the owning
 * RequestRegistry so purgeTasks can cancel it.
 */
package global.runtime;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

    public final class TaskRunner implements Runnable {
        public final ThreadPoolExecutor executor;
        public final Runnable task;
        public final RejectedTaskHandler owner;

        public TaskRunner(RejectedTaskHandler owner, ThreadPoolExecutor executor, Runnable task) {
            this.owner = owner;
            this.executor = executor;
            this.task = task;
        }

        /**
         * Same matching as DelayedTaskRunner: the task must be a FutureTask, the first request in
         * HashMap order that lacks a future gets it, and nothing is recorded when all requests
         * already have one.
         */
        @Override
        public final void run() {
            this.executor.execute(this.task);
            RequestRegistry registry = this.owner.owner;
            FutureTask futureTask = (FutureTask) this.task;
            // Attach the task to the first request that has no future yet
            for (Long id : registry.requests.keySet()) {
                if (!registry.futures.containsKey(id)) {
                    registry.futures.put(id, futureTask);
                    return;
                }
            }
        }
    }
