/*
 * The "apps" table of AppProvider: its content URI and one row (a user's record of a game).
 */
package core;

import android.net.Uri;

import global.sud.runtime.content.AppProvider;

public final class GameTable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppProvider.AUTHORITY + "/apps");

    private GameTable() {}

    /** A row; ints left at -1, a zero time and null texts are not written by an update. */
    public static final class GameRecord {
        public String userId;
        public String gameId;
        public int played = -1;
        public long lastPlayTime;
        public int removed = -1;
        public int authLocation = -1;
        public int authRecord = -1;
        public int authUserInfo = -1;
        public int authWritePhotosAlbum = -1;
        public int authCamera = -1;
        public String extraInfo;
        public String reserve;
        public int state;
    }
}
