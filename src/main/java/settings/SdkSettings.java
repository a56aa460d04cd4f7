/*
 * The credentials and environment that initSDK was last called with. The appId and appKey start
 * empty, so initSDK can compare them with the new values before any init has run.
 */
package settings;

import java.util.concurrent.ConcurrentHashMap;

public final class SdkSettings {
    public static final String SDK_VERSION = "3.0.0.16";

    public static String appId = "";
    public static String appKey = "";
    public static String bundleId = "";
    public static boolean isTestEnv;
    /**
     * Selects the FQS host template: 2 for the test environment, 1 for production.
     */
    public static int envCode = 1;
    /**
     * Values kept for the current credentials; initSDK clears it when they change.
     */
    public static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    public static void setTestEnv(boolean testEnv) {
        isTestEnv = testEnv;
        envCode = testEnv ? 2 : 1;
    }

    public static String sdkVersion() {
        return SDK_VERSION;
    }
}
