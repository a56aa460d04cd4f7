/*
 * The runtime's database (table "apps", served by AppProvider) and the game record DAO that
 * reads and writes it through the ContentResolver.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import global.sud.base.utils.Utils;

public final class DatabaseHelperFactory {
    /**
     * One shared DAO with no state; its calls go through the app's ContentResolver at
     * GameTable.CONTENT_URI, not through the helper below.
     */
    public static final GameDao gameDao = new GameDao();
    private static SQLiteOpenHelper helper;

    private DatabaseHelperFactory() {}

    /**
     * Builds one helper per process on first call, synchronized so concurrent first callers share
     * it; contexts passed later are ignored.
     */
    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is kept so the helper does not hold an Activity; the file is
            // sud_runtime_app.db at schema version 1.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "sud_runtime_app.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // IF NOT EXISTS makes creation repeatable; flag and auth columns default to 0,
                    // so a row inserted without them reads back 0, not -1.
                    db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " user_id TEXT, app_id TEXT, played INTEGER DEFAULT 0, play_at_time INTEGER DEFAULT 0,"
                            + " removed INTEGER DEFAULT 0, auth_location INTEGER DEFAULT 0, auth_record INTEGER DEFAULT 0,"
                            + " auth_user_info INTEGER DEFAULT 0, auth_write_photos_album INTEGER DEFAULT 0,"
                            + " auth_camera INTEGER DEFAULT 0, extend TEXT, reserve TEXT)");
                }

                // With the version fixed at 1 this is not called; raising the version without
                // steps here keeps the existing table unchanged.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    public static final class GameDao {
        /**
         * Every query, update and delete matches one user and one game together, binding userId
         * then gameId in that order.
         */
        private static final String WHERE = "user_id = ? and app_id = ? ";

        /**
         * Builds a partial row so an update keeps stored values for unset fields: user and game
         * always go in, -1 ints, a 0 time and null strings stay out. Example: authCamera=1 with
         * every other field unset writes only user_id, app_id and auth_camera.
         */
        public ContentValues toContentValues(GameTable.GameRecord row) {
            ContentValues values = new ContentValues();
            values.put("user_id", row.userId);
            values.put("app_id", row.gameId);
            putIfSet(values, "played", row.played);
            // Zero counts as unset for the play time, where the int fields use -1 instead.
            if (row.lastPlayTime != 0L) {
                values.put("play_at_time", row.lastPlayTime);
            }
            putIfSet(values, "removed", row.removed);
            putIfSet(values, "auth_location", row.authLocation);
            putIfSet(values, "auth_record", row.authRecord);
            putIfSet(values, "auth_user_info", row.authUserInfo);
            putIfSet(values, "auth_write_photos_album", row.authWritePhotosAlbum);
            putIfSet(values, "auth_camera", row.authCamera);
            if (row.extraInfo != null) {
                values.put("extend", row.extraInfo);
            }
            if (row.reserve != null) {
                values.put("reserve", row.reserve);
            }
            return values;
        }

        private static void putIfSet(ContentValues values, String column, int value) {
            if (value != -1) {
                values.put(column, value);
            }
        }

        /** Updates the existing row of the record's user and game; false when there is none. */
        public boolean update(GameTable.GameRecord row) {
            // Without both keys no row can match, so this returns false before touching the
            // provider.
            if (row.userId == null || row.gameId == null) {
                return false;
            }
            // Only the fields that are set change; the result is true when at least one row
            // matched, and the table does not prevent several rows for one user and game.
            return Utils.getApp().getContentResolver().update(GameTable.CONTENT_URI, toContentValues(row), WHERE,
                    new String[]{row.userId, row.gameId}) > 0;
        }

        public GameTable.GameRecord getGame(String userId, String gameId) {
            if (userId == null || gameId == null) {
                return null;
            }
            // try-with-resources closes the cursor on every path, including the early null return;
            // a null cursor is simply not closed.
            try (Cursor cursor = Utils.getApp().getContentResolver().query(GameTable.CONTENT_URI,
                    new String[]{"user_id", "app_id", "played", "play_at_time", "removed", "auth_location", "auth_record",
                            "auth_user_info", "auth_write_photos_album", "auth_camera", "extend", "reserve"},
                    WHERE, new String[]{userId, gameId}, null)) {
                // A null cursor or no match gives null; with several matches only the first row is
                // read.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                // Column indexes follow the projection order above, from user_id at 0 to reserve
                // at 11.
                GameTable.GameRecord row = new GameTable.GameRecord();
                row.userId = cursor.getString(0);
                row.gameId = cursor.getString(1);
                row.played = cursor.getInt(2);
                row.lastPlayTime = cursor.getLong(3);
                row.removed = cursor.getInt(4);
                row.authLocation = cursor.getInt(5);
                row.authRecord = cursor.getInt(6);
                row.authUserInfo = cursor.getInt(7);
                row.authWritePhotosAlbum = cursor.getInt(8);
                row.authCamera = cursor.getInt(9);
                row.extraInfo = cursor.getString(10);
                row.reserve = cursor.getString(11);
                return row;
            }
        }

        /**
         * True when at least one matching row was removed; all rows for that user and game go.
         */
        public boolean deleteGame(GameTable.GameRecord row) {
            return Utils.getApp().getContentResolver().delete(GameTable.CONTENT_URI, WHERE,
                    new String[]{row.userId, row.gameId}) > 0;
        }
    }
}
