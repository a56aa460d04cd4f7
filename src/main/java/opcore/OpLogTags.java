/*
 * Holds one constant: the log tag "SUDOP".
 */
package opcore;

public final class OpLogTags {
    public static final String TAG = "SUDOP";
}
