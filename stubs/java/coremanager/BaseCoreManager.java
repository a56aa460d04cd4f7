/* Stand-in for the GI host framework (not available here): the base of a core-manager plug-in, with the members the plug-in uses. */
package coremanager;

import common.OperationResult;
import config.ManagerConfig;
import load.LoadCallback;

public abstract class BaseCoreManager {
    /** Where the plug-in prepares the core it loads. */
    protected String tempDir;
    /** Where the host keeps downloaded cores. */
    protected String cacheDir;

    public BaseCoreManager(ManagerConfig config) {
    }

    /** Whether execute takes this task. */
    public abstract boolean accepts(Object instance);

    public abstract void execute(long nativeRuntime, Object taskData, TaskCallback callback);

    public abstract OperationResult copyAndPrepare();

    public abstract void loadCore(int bootMode, LoadCallback callback);
}
