/*
 * Uploads the stored report events to the report URL in one request and drops them from the store
 * once the server has taken them.
 */
package u;

import global.sud.logger.LogUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A null report URL ends the run before the store is read, and nothing is sent.
 */
public final class ReportTask implements Runnable {
    public final RuntimeHttpService service;

    public ReportTask(RuntimeHttpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        String url = service.getReportUrl();
        if (url == null) {
            return;
        }
        EventSwitch.Reporter reporter = EventSwitch.Reporter.get("sudCrReportEvent.sp");
        Map<String, ?> stored = reporter.all();
        // An empty store sends no request at all.
        if (stored.isEmpty()) {
            return;
        }
        try {
            // ids and events are filled in the same pass, so ids names exactly the entries whose
            // values go into this request; a value that does not parse as a JSON object sends the
            // run to the catch, and no event is uploaded.
            ArrayList<String> ids = new ArrayList<>();
            JSONArray events = new JSONArray();
            for (Map.Entry<String, ?> entry : stored.entrySet()) {
                ids.add(entry.getKey());
                events.put(new JSONObject(String.valueOf(entry.getValue())));
            }
            JSONObject json = new JSONObject();
            json.put("events", events);
            String body = json.toString();
            String reply = HttpRequester.request(url, body, CryptoUtils.Codec.encode(UUID.randomUUID().toString()),
                    new x.ExtendInfo(), null, null, new RequestSigner(service, body));
            // Only ret_code 0 removes the sent ids; any other code, an unreadable reply or an
            // exception leaves every event stored.
            if (new JSONObject(reply).getInt("ret_code") == 0) {
                reporter.remove(ids);
            }
        } catch (Exception e) {
            LogUtils.file("RuntimeHttpService", ErrorFormatter.format(e, new StringBuilder("report error :")));
        }
    }
}
