/*
 * Reports a load event of type 4 for the owning GameLoadTask, carrying fid and extractMode from
 * EventInfo, then asks that task to retry its load; the gameId fills both gameId and appId.
 */
package z0;

import event.EventRecord;
import sdk.SdkHolder;

public final class EventReportTask implements Runnable {
    public final EventHost host;
    public final String eventName;
    public final EventInfo info;

    public EventReportTask(EventHost host, String eventName, EventInfo info) {
        this.host = host;
        this.eventName = eventName;
        this.info = info;
    }

    @Override
    public void run() {
        EventRecord eventRecord = new EventRecord();
        GameLoadTask owner = host.owner;
        String gameId = owner.gameId;
        eventRecord.gameId = gameId;
        eventRecord.appId = gameId;
        eventRecord.sdkVersion = owner.sdkVersion;
        eventRecord.channel = owner.channel;
        eventRecord.eventName = eventName;
        eventRecord.eventType = 4;
        eventRecord.fid = info.fid;
        eventRecord.extractMode = info.extractMode;
        SdkHolder.record(gameId, eventRecord);
        // The retry comes after the event is handed to SdkHolder.record, so the event precedes the
        // new attempt.
        host.owner.retryLoad();
    }
}
