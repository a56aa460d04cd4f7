/*
 * The subpackages of one game code version, read from the subpackages reply's data.
 */
package a0;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubpackageConfig {
    public ArrayList<SubpackageEntry> entries;

    public void fromJson(JSONObject data) {
        // entries is replaced with a fresh list first, so null data or a missing "subpackages"
        // array leaves it empty, never null or holding an earlier call's items.
        entries = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("subpackages");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Elements that are not objects are skipped; optString yields "" for a missing name or
            // url, so entries hold no null strings.
            if (item != null) {
                SubpackageEntry entry = new SubpackageEntry();
                entry.name = item.optString("name");
                entry.url = item.optString("url");
                entries.add(entry);
            }
        }
    }
}
