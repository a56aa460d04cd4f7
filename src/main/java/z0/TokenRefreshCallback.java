/*
 * Schedules the next token refresh from the result of a refresh request. Success updates appId and
 * appKey when they are present, derives a refresh interval from expiresIn and resets the retry
 * counter. Failure either refreshes at once or retries after a delay that grows after repeated
 * failures.
 */
package z0;

import android.text.TextUtils;

import a0.TokenInfo;
import w.SdkCallback;

public final class TokenRefreshCallback implements SdkCallback {
   public final SdkRefreshManager owner;

   public TokenRefreshCallback(SdkRefreshManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onFailure(int code, String message) {
      // Code 42001 skips the retry bookkeeping and refreshes immediately.
      if (code == 42001) {
         this.owner.onTokenExpire();
      } else {
         SdkRefreshManager refresher = this.owner;
         int retries = refresher.retryCount;
         // retryCount only climbs to 4, and after that every failure waits 30 s instead of 10 s;
         // for example, the fifth failure in a row sees retries 4 and takes this branch.
         // updateNextRefresh always gets one second less than the actual delay.
         if (retries > 3) {
            refresher.updateNextRefresh(29000L);
            this.owner.delayRefreshToken(30000L);
         } else {
            refresher.retryCount = retries + 1;
            refresher.updateNextRefresh(9000L);
            this.owner.delayRefreshToken(10000L);
         }
      }
   }

   @Override
   public final void onSuccess(Object result) {
      TokenInfo response = (TokenInfo) result;
      if (response != null) {
         if (!TextUtils.isEmpty(response.accessToken)) {
            this.owner.appId = response.accessToken;
         }

         if (!TextUtils.isEmpty(response.refreshToken)) {
            this.owner.appKey = response.refreshToken;
         }

         SdkRefreshManager refresher = this.owner;
         // Refresh after half of the reported lifetime, but not sooner than one minute.
         long interval = response.expiresIn / 2 * 1000L;
         // For example, expiresIn 7200 gives 3600000 ms, while expiresIn 100 gives 50000 ms, which
         // is raised to 60000.
         long minInterval = 60000L;
         if (interval > minInterval) {
            refresher.refreshIntervalMs = interval;
         } else {
            refresher.refreshIntervalMs = minInterval;
         }
      }

      // When response is null, the previous refreshIntervalMs is reused unchanged for both calls
      // below.
      SdkRefreshManager refresher = this.owner;
      refresher.updateNextRefresh(refresher.refreshIntervalMs);
      refresher = this.owner;
      refresher.delayRefreshToken(refresher.refreshIntervalMs);
      this.owner.retryCount = 0;
   }
}
