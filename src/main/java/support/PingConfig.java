/*
 * Holds only the log tag constant "SUDOPUserPingMgr".
 */
package support;

public final class PingConfig {
    public static final String TAG = "SUDOPUserPingMgr";
}
