/*
 * One run report (user_active, user_duration) as RuntimeHttpService.reportGameRun stores and
 * uploads it.
 */
package z;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportData {
    public String eventName;
    public String gameId;
    public String appId;
    public String deviceId;
    public String sessionId;
    public String uuid;
    public int channel;
    public int platformId;
    public long startTime;
    public long durationMs;

    /**
     * Fields map to snake_case keys; org.json drops a key whose value is null, so an unset string
     * field is absent from the text rather than null.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event_name", eventName);
        json.put("game_id", gameId);
        json.put("app_id", appId);
        json.put("device_id", deviceId);
        json.put("session_id", sessionId);
        json.put("uuid", uuid);
        json.put("channel", channel);
        json.put("platform_id", platformId);
        json.put("start_time", startTime);
        json.put("duration_ms", durationMs);
        // time is taken when the text is built, not from startTime, so each call gives a new
        // value.
        json.put("time", System.currentTimeMillis());
        return json.toString();
    }
}
