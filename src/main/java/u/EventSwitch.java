/*
 * Report stores: each keeps events waiting for upload in its own SharedPreferences file, keyed by
 * event id.
 */
package u;

import android.content.Context;
import android.content.SharedPreferences;

import global.sud.base.utils.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class EventSwitch {

    public static final class Reporter {
        /**
         * Keeps one Reporter per file name, created on the first get and kept for the process; get
         * needs Utils.getApp to be non-null.
         */
        private static final HashMap<String, Reporter> stores = new HashMap<>();
        public final SharedPreferences prefs;

        private Reporter(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public static synchronized Reporter get(String name) {
            Reporter reporter = stores.get(name);
            if (reporter == null) {
                reporter = new Reporter(Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
                stores.put(name, reporter);
            }
            return reporter;
        }

        /**
         * Stores one event; with commit the write is done before this returns.
         */
        public void send(String id, String json, boolean commit) {
            // Storing under an id that is already present replaces the earlier event.
            SharedPreferences.Editor editor = prefs.edit().putString(id, json);
            // apply queues the disk write and returns at once; commit blocks until the write is
            // done.
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }

        /**
         * Returns the SharedPreferences snapshot of every stored event, mapping id to stored
         * value.
         */
        public Map<String, ?> all() {
            return prefs.getAll();
        }

        /**
         * Removes all given ids in one synchronous commit; ids not in the file are ignored, and an
         * empty collection still commits.
         */
        public void remove(Collection<String> ids) {
            SharedPreferences.Editor editor = prefs.edit();
            for (String id : ids) {
                editor.remove(id);
            }
            editor.commit();
        }
    }
}
