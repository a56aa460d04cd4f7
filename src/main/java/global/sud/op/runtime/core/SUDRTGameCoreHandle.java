/*
 * A loaded game core as the host sees it.
 */
package global.sud.op.runtime.core;

public interface SUDRTGameCoreHandle {
    String getCoreVersion();

    String getCoreDesc();
}
