/*
 * Submits a runnable to the given executor, then records it as the future of the first upload in
 * HttpUploadManager.runningTasks that has no future yet.
 */
package global.runtime;

import java.util.Iterator;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

public final class TaskSubmitter implements Runnable {
    public final UploadRejectHandler host;
    public final ThreadPoolExecutor executor;
    public final Runnable runnable;

    @Override
    public void run() {
        this.executor.execute(this.runnable);
        HttpUploadManager manager = this.host.manager;
        // The cast runs after execute, so a runnable that is not a FutureTask fails only after its
        // work has already been submitted.
        FutureTask future = (FutureTask)this.runnable;
        Iterator iterator = manager.runningTasks.keySet().iterator();

        // Attach the future to the first task that has none yet
        while(iterator.hasNext()) {
            // The task that receives the future depends on the iteration order of runningTasks. If
            // every task already has a future, this one is not recorded.
            String identifier = (String)iterator.next();
            if (!manager.futures.containsKey(identifier)) {
                manager.futures.put(identifier, future);
                break;
            }
        }

    }

    public TaskSubmitter(UploadRejectHandler host, ThreadPoolExecutor executor, Runnable runnable) {
        this.host = host;
        this.executor = executor;
        this.runnable = runnable;
    }
}
