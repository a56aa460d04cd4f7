/*
 * Holds only the log tag constant "SUDOP BuildInfo".
 */
package sdkapp;

public final class BuildInfo {
    public static final String TAG = "SUDOP BuildInfo";
}
