/*
 * Periodic task for a UserDurationTracker. While the timer runs, it reports a user_duration metric with
 * the stopwatch's elapsed milliseconds, the session id, start time and uuid, then reposts the
 * timer's durationTask.
 */
package z0;

import opcore.RuntimeManager;
import z.ReportData;

public final class DurationReportTask implements Runnable {
    public final long delayMs;
    public final UserDurationTracker owner;

    public DurationReportTask(UserDurationTracker owner, long delayMs) {
        this.owner = owner;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        if (owner.running) {
            ReportData record = new ReportData();
            record.gameId = this.owner.reportKey;
            record.sessionId = RuntimeManager.session != null ? RuntimeManager.session.sessionId : null;
            record.startTime = System.currentTimeMillis() - this.owner.stopwatch.getElapsedTimeInMillis();
            record.uuid = this.owner.getUuid();
            record.eventName = "user_duration";
            record.durationMs = this.owner.stopwatch.getElapsedTimeInMillis();
            RuntimeManager.service.reportGameRun(record);
        }
        // Rescheduling happens even when the timer is not running; only a null pendingTask ends
        // the chain. Removing first leaves a single pending post, and a delayMs of 500 becomes
        // 10000 while 60000 stays 60000.
        if (owner.pendingTask != null) {
            owner.uiHandler.removeCallbacks(owner.pendingTask);
            if (delayMs >= 1000L) {
                owner.uiHandler.postDelayed(owner.pendingTask, delayMs);
            } else {
                //小于1秒时改成10秒后
                owner.uiHandler.postDelayed(owner.pendingTask, 10000);
            }
        }
    }
}
