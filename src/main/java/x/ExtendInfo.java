/*
 * Filled by HttpRequester with the HTTP status and the time one request took.
 */
package x;

public final class ExtendInfo {
    public int httpCode;
    public long costMs;
}
