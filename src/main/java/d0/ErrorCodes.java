/*
 * Maps a local failure of a request (network, timeout, unreadable reply) to an SDK error code.
 */
package d0;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * Values run from -10000 down to -10004, a separate range from HTTP status codes, which Downloader
 * passes to onError as they stand.
 */
public final class ErrorCodes {
    public static final int UNKNOWN = -10000;
    public static final int NETWORK = -10001;
    public static final int TIMEOUT = -10002;
    public static final int UNKNOWN_HOST = -10003;
    public static final int BAD_RESPONSE = -10004;

    /**
     * The narrow types are tested first because SocketTimeoutException and UnknownHostException
     * both extend IOException, so testing IOException first would report every timeout and DNS
     * failure as NETWORK. A null argument fails every instanceof test and gives UNKNOWN.
     */
    public static int toErrorCode(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return TIMEOUT;
        }
        if (e instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (e instanceof IOException) {
            return NETWORK;
        }
        if (e instanceof JSONException) {
            return BAD_RESPONSE;
        }
        return UNKNOWN;
    }
}
