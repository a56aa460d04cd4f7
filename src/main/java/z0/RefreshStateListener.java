/*
 * Forwards app state changes to a TokenRefresher, calling refreshOnResume only when the state
 * value is 3 and ignoring every other value.
 */
package z0;

import app.runtime.util.AppStateListener;
import global.sud.logger.LogUtils;

public final class RefreshStateListener implements AppStateListener {
   public final SdkRefreshManager owner;

   public RefreshStateListener(SdkRefreshManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onStateChanged(int state) {
      if (3 == state) {
         LogUtils.file("SudRuntime2RefreshTokenMgr", "\u56de\u5230\u524d\u53f0\uff0c\u89e6\u53d1\u4e00\u6b21\u5237\u65b0token Handler\u4efb\u52a1");
         this.owner.startRefreshToken();
      }
   }
}
