/*
 * Static helpers that read and delete rows of the data table in a local SQLite storage database,
 * matched on the key column. Both catch every exception, print the stack trace and return a
 * sentinel, so a caller cannot tell a failure from a missing key.
 */
package global.runtime;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class LocalStorageDao {

    public final ModuleLocalStorageJNI storage;

    public LocalStorageDao(GameSystemJNI gameSystem) {
        this.storage = new ModuleLocalStorageJNI(gameSystem);
    }

    /**
     * Reads the stored size for key and then deletes the key's rows. Returns -1 when the key is
     * absent or when any step fails, including a failed delete after a successful read.
     */
    public static long removeAndGetSize(SQLiteDatabase database, String key) {
        try (Cursor cursor = database.rawQuery("select size from data where data.'key'=?", new String[]{key})) {
            if (!cursor.moveToNext()) {
                return -1;
            }
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            // Deletes every row for the key, although only the first row's size is returned.
            database.execSQL("delete from data where data.'key'=?", new Object[]{key});
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the first value stored for key, or null when the key is absent; a second row is
     * logged and ignored.
     */
    public static String queryValue(SQLiteDatabase database, String key) {
        Exception e;
        String value = null;
        try {
            Cursor cursor = database.rawQuery("select value from data where data.'key'=?", new String[]{key});
            while (cursor.moveToNext()) {
                if (value != null) {
                    String msg = "The key contains more than one value.";
                    SUDRuntimeLogJNI.Log(5, "rt_local_storage_java", msg);
                    Log.e("rt_local_storage_java", msg);
                    break;
                }
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e2) {
            e = e2;
            e.printStackTrace();
            // On failure, returns whatever value was read before the error, possibly null.
            return value;
        }
        return value;
    }
}
