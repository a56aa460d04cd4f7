/*
 * Opens a SQLite key/value table at schema version 2, adding a size column to databases made at
 * version 1.
 */
package global.runtime;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

    public final class DataDbHelper extends SQLiteOpenHelper {
        public DataDbHelper(Context context, String dbName) {
            super(context, dbName, null, 2);
        }

        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists data('key' text primary key,'value' text,'size' integer);");
        }

        /**
         * Only version 1 is migrated: the size column is added, then filled with the key length
         * plus the value length, so key "ab" with value "cde" gives 5. Each statement catches its
         * own SQLException, so a failed alter still lets the update run.
         */
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == 1) {
                try {
                    db.execSQL("alter table data add size integer");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    db.execSQL("update data set size = length(data.'key') + length(data.'value')");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Downgrades leave the database as it is instead of throwing, which is SQLiteOpenHelper's
         * default.
         */
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
