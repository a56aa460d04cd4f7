/*
 * Measures how long a user session lasts with a SudStopwatch. When stopped, it reports the elapsed
 * time as a "user_duration" event through SdkState.reporter, if shouldReport is set. The session
 * id is created lazily, once per tracker, by hashing a random UUID and then hashing that result
 * together with the config's appId. Stopping also cancels any DelayedTask still posted to the UI
 * handler.
 */
package z0;

import android.os.Handler;
import app.runtime.model.SdkConfig;
import app.runtime.report.ReportEvent;
import app.runtime.report.SdkEvent;
import app.runtime.state.SdkState;
import app.runtime.util.HashUtils;
import global.sud.base.utils.SudStopwatch;
import global.sud.gi.base.ThreadUtils;
import java.util.UUID;
import runtime.bootstrap.RuntimeHolder;

public final class UserDurationTracker {
   public final SdkConfig config;
   public boolean paused;
   public DelayedTask pendingTask;
   public boolean running;
   public String reportKey;
   public final SudStopwatch stopwatch = new SudStopwatch();
   public boolean shouldReport;
   public final Handler uiHandler = ThreadUtils.getUIHandler();
   public String uuid;

   public UserDurationTracker(SdkConfig config) {
      this.config = config;
   }

   /**
    * Synchronized so that concurrent callers get the same id; later calls return the cached value.
    */
   public final synchronized String getUuid() {
      if (this.uuid == null) {
         String hashedUuid = HashUtils.hash(UUID.randomUUID().toString());
         this.uuid = HashUtils.hash(hashedUuid + this.config.appId);
      }

      return this.uuid;
   }

   public final void stopTimer() {
      // The running flag makes a second stop a no-op, so no second event is reported.
      if (this.running) {
         this.running = false;
         synchronized (this) {
            this.stopwatch.stop();
            DelayedTask task = this.pendingTask;
            if (task != null) {
               this.uiHandler.removeCallbacks(task);
               this.pendingTask = null;
            }
         }

         // The duration is read from the stopwatch that was already stopped above, so it covers
         // the time up to that stop.
         if (this.shouldReport) {
            ReportEvent event = SdkState.createEvent(this.reportKey);
            event.reportKey = this.reportKey;
            event.deviceId = SdkState.deviceId;
            event.appId = this.config.appId;
            event.sessionId = this.getUuid();
            event.eventType = "user_duration";
            SdkEvent payload = new SdkEvent();
            payload.durationMs = this.stopwatch.getElapsedTimeInMillis();
            event.payload = payload;
            String tag = RuntimeHolder.logTag;
            SdkState.reporter.reportGameRun(event);
         }
      }
   }
}
