/*
 * Measures how long a user session lasts with a SudStopwatch. When stopped, it reports the elapsed
 * time as a "user_duration" event through RuntimeManager.service, if shouldReport is set. The session
 * id is created lazily, once per tracker, by hashing a random UUID and then hashing that result
 * together with the appId. Stopping also cancels any DurationReportTask still posted to the UI
 * handler.
 */
package z0;

import android.os.Handler;
import auth.AuthResponse;
import global.sud.base.utils.SudStopwatch;
import global.sud.gi.base.ThreadUtils;
import java.util.UUID;
import opcore.RuntimeManager;
import u.CryptoUtils;
import util.HashUtils;
import z.ReportData;

public final class UserDurationTracker {
   public final AuthResponse config;
   public boolean paused;
   public DurationReportTask pendingTask;
   public boolean running;
   public String reportKey;
   public final SudStopwatch stopwatch = new SudStopwatch();
   public boolean shouldReport;
   public final Handler uiHandler = ThreadUtils.getUIHandler();
   public String uuid;

   public UserDurationTracker(AuthResponse config) {
      this.config = config;
   }

   /**
    * Synchronized so that concurrent callers get the same id; later calls return the cached value.
    */
   public final synchronized String getUuid() {
      if (this.uuid == null) {
         String hashedUuid = HashUtils.hash(UUID.randomUUID().toString());
         this.uuid = HashUtils.hash(hashedUuid + RuntimeManager.appId);
      }

      return this.uuid;
   }

   public final void stopTimer() {
      // The running flag makes a second stop a no-op, so no second event is reported.
      if (this.running) {
         this.running = false;
         synchronized (this) {
            this.stopwatch.stop();
            DurationReportTask task = this.pendingTask;
            if (task != null) {
               this.uiHandler.removeCallbacks(task);
               this.pendingTask = null;
            }
         }

         // The duration is read from the stopwatch that was already stopped above, so it covers
         // the time up to that stop.
         if (this.shouldReport) {
            ReportData event = new ReportData();
            event.gameId = this.reportKey;
            event.deviceId = CryptoUtils.Device.deviceId();
            event.appId = RuntimeManager.appId;
            event.sessionId = this.getUuid();
            event.eventName = "user_duration";
            event.durationMs = this.stopwatch.getElapsedTimeInMillis();
            RuntimeManager.service.reportGameRun(event);
         }
      }
   }
}
