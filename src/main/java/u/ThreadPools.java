/*
 * Executors of RuntimeHttpService: requests run on network, report uploads one at a time on
 * report.
 */
package u;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadPools {
    private static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable, "sud-op-http");
        thread.setDaemon(true);
        return thread;
    };
    public static final ExecutorService network = Executors.newCachedThreadPool(DAEMON);
    public static final ExecutorService report = Executors.newSingleThreadExecutor(DAEMON);
    /** Package work: asset copies, fids, directory packages. */
    public static final ExecutorService executor = Executors.newCachedThreadPool(DAEMON);
}
