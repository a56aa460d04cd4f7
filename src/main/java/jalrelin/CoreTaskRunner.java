/*
 * Runs a CoreTask that the host hands to CocosCoreManager.execute, on the calling thread.
 */
package jalrelin;

public final class CoreTaskRunner {
    private CoreTaskRunner() {}

    public static void run(CoreTask task) {
        task.run();
    }
}
