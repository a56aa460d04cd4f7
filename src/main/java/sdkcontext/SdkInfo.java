/*
 * Holds only the log tag constant "SUDOP SdkInfo".
 */
package sdkcontext;

public final class SdkInfo {
    public static final String TAG = "SUDOP SdkInfo";
}
