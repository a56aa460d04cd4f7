/*
 * Resubmits a rejected task after the delay set by RejectedTaskHandler, and records its future in
 * the owning RequestRegistry so purgeTasks can cancel it.
 */
package global.runtime;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

    public final class DelayedTaskRunner implements Runnable {
        public final ThreadPoolExecutor executor;
        public final Runnable task;
        public final RejectedTaskHandler owner;

        public DelayedTaskRunner(RejectedTaskHandler owner, ThreadPoolExecutor executor, Runnable task) {
            this.owner = owner;
            this.executor = executor;
            this.task = task;
        }

        /**
         * The cast requires the task to be a FutureTask. The request is chosen because it has no
         * future yet, not by identity, and in HashMap key order, so with ids 4 and 9 both
         * unmatched either may get it. If every request already has a future, nothing is recorded.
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
