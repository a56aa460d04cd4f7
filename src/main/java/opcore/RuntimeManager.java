/*
 * The SDK's state: credentials, the init reply (session), the user signature and token, the
 * service, and the timers that keep the app token and the user token alive. Read and written under
 * the class lock where SUDOP and RuntimeHttpService do so.
 */
package opcore;

import auth.AuthResponse;
import u.RuntimeHttpService;
import z0.SdkRefreshManager;
import z0.UserPingManager;

public final class RuntimeManager {
    public static final String TAG = "SUDOP RuntimeManager";

    public static String appId;
    public static String appKey;
    public static boolean isTestEnv;
    /**
     * The init reply; null until initSDK has succeeded.
     */
    public static AuthResponse session;
    public static String userSignature;
    /**
     * The user token from auth.
     */
    public static String authToken;
    public static String userId;
    /**
     * The game identifier file named by the init reply.
     */
    public static String gameId;
    /**
     * The vendor channel of the host build (1 oppo, 2 honor, 3 xiaomi); 0 lets the server's
     * channel decide.
     */
    public static int platformType;

    public static final RuntimeHttpService service = new RuntimeHttpService();
    /**
     * Refreshes the app token; its appId field holds the current access token.
     */
    public static final SdkRefreshManager tokenRefresher = new SdkRefreshManager();
    /**
     * Keeps the user token alive; replaced on each successful auth.
     */
    public static UserPingManager userPing;

    public static synchronized AuthResponse getSession() {
        return session;
    }

    /**
     * Drops everything that belongs to the current credentials: the session, the user, the token
     * timers and the FQS lookup.
     */
    public static void reset() {
        synchronized (RuntimeManager.class) {
            session = null;
            userSignature = null;
            authToken = null;
            userId = null;
        }
        tokenRefresher.stopRefreshToken();
        tokenRefresher.appId = null;
        tokenRefresher.appKey = null;
        if (userPing != null) {
            userPing.stopRefreshToken();
            userPing = null;
        }
        synchronized (service) {
            service.fqsCluster = null;
            service.fqsInfo = null;
            service.fqsRequest = null;
        }
    }
}
