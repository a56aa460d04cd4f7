/*
 * Handles the result of one user refresh request and decides when UserPingManager runs next.
 */
package z0;

import opcore.RuntimeManager;
import w.SdkCallback;

public final class RefreshTokenCallback implements SdkCallback {
    public final UserPingManager owner;

    public RefreshTokenCallback(UserPingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // Success restarts the normal cadence: with a 3600000 ms interval the gate opens at
        // now+3590000 and the run is posted at now+3600000, so it passes the gate.
        this.owner.updateNextRefresh(this.owner.refreshInterval);
        UserPingManager userPingManager = this.owner;
        userPingManager.delayRefreshToken(userPingManager.refreshInterval);
        this.owner.retryCount = 0;
    }

    @Override
    public void onFailure(int code, String error) {
        // Code 42021 clears the shared session fields under the RuntimeManager lock, but only while
        // this manager's key is still the active one, and schedules nothing further.
        if (code == 42021) {
            UserPingManager userPingManager = this.owner;
            Class<RuntimeManager> cls = RuntimeManager.class;
            synchronized (cls) {
                if (userPingManager.refreshKey.equals(RuntimeManager.authToken)) {
                    RuntimeManager.userSignature = null;
                    RuntimeManager.userId = null;
                    RuntimeManager.authToken = null;
                }
            }
            return;
        }
        UserPingManager userPingManager2 = this.owner;
        int i = userPingManager2.retryCount;
        // Counts 0 to 3 retry after 10 s, with the gate already open at now-1000. From the fifth
        // failure on, the count stays at 4 and retries come every 30 s until a success resets it.
        if (i > 3) {
            userPingManager2.updateNextRefresh(29000L);
            this.owner.delayRefreshToken(30000L);
            return;
        }
        userPingManager2.retryCount = i + 1;
        userPingManager2.updateNextRefresh(9000L);
        this.owner.delayRefreshToken(10000L);
    }
}
