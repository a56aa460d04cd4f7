/*
 * A loaded core: where it lives, its version and the features its engine reports. Implemented by
 * SUDRuntimeGameCoreHandleImpl.
 */
package global.runtime;

public interface CoreHandle extends global.sud.op.runtime.core.SUDRTGameCoreHandle {
    String getCoreRootPath();

    String getCoreAssetsPath();

    String getCoreVersion();

    String getCoreDesc();

    String[] getCoreFeatures();
}
