/*
 * Periodic task for a DurationTimer. While the timer runs, it reports a user_duration metric with
 * the stopwatch's elapsed milliseconds, the session id, start time and uuid, then reposts the
 * timer's durationTask.
 */
package z0;

import bootstrap.BootstrapRuntime;
import event.EventRecord;
import event.SdkEvent;
import sdk.SdkHolder;

public final class DurationReportTask implements Runnable {
    public final long delayMs;
    public final DurationTimer owner;

    public DurationReportTask(DurationTimer owner, long delayMs) {
        this.owner = owner;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        if (owner.running) {
            EventRecord record = SdkHolder.createEvent(this.owner.gameId);
            record.gameId = this.owner.gameId;
            record.sessionId = SdkHolder.sessionId;
            record.startTime = this.owner.stateListener.startTime;
            record.uuid = this.owner.getUuid();
            record.metricName = "user_duration";
            SdkEvent event = new SdkEvent();
            event.elapsedMs = this.owner.stopwatch.getElapsedTimeInMillis();
            record.event = event;
            String tag = BootstrapRuntime.TAG;
            SdkHolder.api.report(record);
        }
        // Rescheduling happens even when the timer is not running; only a null durationTask ends
        // the chain. Removing first leaves a single pending post, and a delayMs of 500 becomes
        // 10000 while 60000 stays 60000.
        if (owner.durationTask != null) {
            owner.uiHandler.removeCallbacks(owner.durationTask);
            if (delayMs >= 1000L) {
                owner.uiHandler.postDelayed(owner.durationTask, delayMs);
            } else {
                //小于1秒时改成10秒后
                owner.uiHandler.postDelayed(owner.durationTask, 10000);
            }
        }
    }
}
