/*
 * A game package's configuration as read from the package (RenroNia.GameConfig).
 */
package global.sud.op.runtime.core;

import android.os.Bundle;

/**
 * Every member is a getter that reads one setting of the package, and the list-like sections come
 * back as Bundle arrays instead of typed objects.
 */
public interface SUDRTGameConfig {
    String gameId();

    String version();

    String deviceOrientation();

    /**
     * Takes a name, so the package can give different names their own timeout.
     */
    int getNetworkTimeout(String name);

    String[] workers();

    boolean showStatusBar();

    String minRuntimeVersion();

    Bundle[] subPackages();

    Bundle[] plugins();

    Bundle permissions();

    Bundle extensions();

    Bundle context();

    String contextSignature();

    String contextSignatureVersion();
}
