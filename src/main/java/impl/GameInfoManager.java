/*
 * Stores per-user game records through a ContentResolver and manages each game's on-disk folders,
 * keyed by the pair of userID and gameID. Records pass to and from Bundles whose keys toBundle and
 * setGameInfo share, so a Bundle from getGameInfo can be edited and written back. Directory
 * removal is handed to UserRemoveTask on the executor. The same pendingRemovals list that tracks
 * the futures is passed into each task. Temp folders live under tempDir, and data, cache and local
 * storage live under workingDir, each in a "<userID>_<gameID>" subfolder.
 */
package impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import core.DatabaseHelperFactory;
import core.GameTable;
import core.UserRemoveTask;
import global.runtime.GameManager;
import global.sud.base.utils.Utils;
import util.RtLog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class GameInfoManager implements GameManager {

    /**
     * Main-looper handler handed to every UserRemoveTask.
     */
    public final Handler mainHandler;
    /**
     * Futures of submitted removals; this same list instance is passed into each UserRemoveTask.
     */
    public final LinkedList<Future<UserRemoveTask>> pendingRemovals;
    /**
     * The task behind each recorded future, since a cancelled future's get() throws instead of
     * returning it.
     */
    public final WeakHashMap<Future<UserRemoveTask>, UserRemoveTask> removeTasks = new WeakHashMap<>();

    public final ExecutorService executor;

    public final File tempDir;

    public final File workingDir;

    public GameInfoManager(ExecutorService executor, final File tempDir, final File workingDir) {
        this.pendingRemovals = new LinkedList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.executor = executor;

        this.tempDir = tempDir;
        this.workingDir = workingDir;
    }

    /**
     * Copies every field of a record into a Bundle under the keys setGameInfo reads, so a round
     * trip keeps each value except those setGameInfo treats as absent.
     */
    public static Bundle toBundle(GameTable.GameRecord gameRecord) {
        final Bundle gameBundle = new Bundle();

        gameBundle.putString("rt_user_id", gameRecord.userId);                            //UserID
        gameBundle.putString("rt_user_game_id", gameRecord.gameId);                      //游戏ID
        gameBundle.putInt("rt_user_game_played", gameRecord.played);            //游戏是否玩过
        gameBundle.putLong("rt_user_game_last_play_time", gameRecord.lastPlayTime);  //最后一次玩游戏的时间
        gameBundle.putInt("rt_user_game_removed", gameRecord.removed);           //游戏是否移除
        //游戏授权状态
        gameBundle.putInt("scope.userLocation", gameRecord.authLocation);
        gameBundle.putInt("scope.record", gameRecord.authRecord);
        gameBundle.putInt("scope.userInfo", gameRecord.authUserInfo);
        gameBundle.putInt("scope.writePhotosAlbum", gameRecord.authWritePhotosAlbum);
        gameBundle.putInt("scope.camera", gameRecord.authCamera);

        gameBundle.putString("rt_user_game_extra_info", gameRecord.extraInfo);            //游戏附加信息
        gameBundle.putString("rt_user_game_reserve", gameRecord.reserve);                //游戏保留字段

        return gameBundle;
    }

    @Override
    public final boolean setGameInfo(
            final String userID,
            final String gameID,
            final Bundle info) {
        // Fields the Bundle does not carry keep the new record's defaults.
        final GameTable.GameRecord gameRow = new GameTable.GameRecord();
        gameRow.userId = userID;
        gameRow.gameId = gameID;

        int val;
        // -1 marks an absent int, so -1 can never be written through this method, while 0 and any
        // other value are applied.
        if ((val = info.getInt("scope.userLocation", -1)) != -1) {
            gameRow.authLocation = val;
        }
        if ((val = info.getInt("scope.record", -1)) != -1) {
            gameRow.authRecord = val;
        }
        if ((val = info.getInt("scope.userInfo", -1)) != -1) {
            gameRow.authUserInfo = val;
        }
        if ((val = info.getInt("scope.writePhotosAlbum", -1)) != -1) {
            gameRow.authWritePhotosAlbum = val;
        }
        if ((val = info.getInt("scope.camera", -1)) != -1) {
            gameRow.authCamera = val;
        }

        if ((val = info.getInt("rt_user_game_played", -1)) != -1) {
            gameRow.played = val;
        }
        if ((val = info.getInt("rt_user_game_removed", -1)) != -1) {
            gameRow.removed = val;
        }

        long lastPlayTime;
        // Zero counts as absent here, so a last-play time of 0 cannot be set.
        if ((lastPlayTime = info.getLong("rt_user_game_last_play_time")) != 0L) {
            gameRow.lastPlayTime = lastPlayTime;
        }

        String text;
        // Only null leaves the field unset; an empty string is applied.
        if ((text = info.getString("rt_user_game_extra_info")) != null) {
            gameRow.extraInfo = text;
        }
        if ((text = info.getString("rt_user_game_reserve")) != null) {
            gameRow.reserve = text;
        }

        // Tries an update first and falls back to insert only when update returns false, so an
        // existing row is changed in place.
        if (DatabaseHelperFactory.gameDao.update(gameRow)) {
            /*update*/
            return true;
        } else {
            /*insert*/
            final Context appContext = Utils.getApp();
            final ContentResolver contentResolver = appContext.getContentResolver();

            // The insert path requires both ids; the update path does not check them here.
            final boolean empty = TextUtils.isEmpty(gameRow.userId) || TextUtils.isEmpty(gameRow.gameId);
            if (empty) {
                RtLog.log(Log.WARN, "runtime_provider", "_InsertGameInfo row.userID or row.gameID is empty.");
                Log.e("runtime_provider", "_InsertGameInfo row.userID or row.gameID is empty.");
                return false;
            } else {
                final ContentValues contentValues = DatabaseHelperFactory.gameDao.toContentValues(gameRow);
                // An empty value set is refused rather than inserting a blank row.
                if (contentValues.size() == 0) {
                    return false;
                } else {
                    contentResolver.insert(GameTable.CONTENT_URI, contentValues);
                }
            }
        }
        return true;
    }

    @Override
    public final Bundle getGameInfo(final String userID, final String gameID) {
        GameTable.GameRecord row = DatabaseHelperFactory.gameDao.getGame(userID, gameID);
        if (row == null) {
            return null;
        }
        return toBundle(row);
    }

    @Override
    public final void removeGame(final String userID,
                           final String gameID,
                           final RemoveCallback callback) {
        // Only the ids and two derived paths go to the task; for user "u1" and game "g7" both
        // paths end in "u1_g7", under tempDir and workingDir.
        final Bundle prepareMeta = new Bundle();
        prepareMeta.putString("rt_user_id", userID);
        prepareMeta.putString("rt_user_game_id", gameID);

        // temp path
        final String tempPath = new File(tempDir, userID + "_" + gameID).getAbsolutePath();
        prepareMeta.putString("rt_user_game_temp_path", tempPath);

        // working path
        final String workingPath = new File(workingDir, userID + "_" + gameID).getAbsolutePath();
        prepareMeta.putString("rt_user_game_working_path", workingPath);

        // Returns at once; the future is recorded so cancelRemoveGameRequest can reach it later.
        // Submitted with itself as the result, so the future's get() returns the task.
        UserRemoveTask task = new UserRemoveTask(
                mainHandler,
                pendingRemovals,
                prepareMeta,
                callback
        );
        Future<UserRemoveTask> future = executor.submit(task, task);
        removeTasks.put(future, task);
        pendingRemovals.add(future);
    }

    @Override
    public final boolean removeGameInfo(final String userID, final String gameID) {
        boolean success = false;

        final Context appContext = Utils.getApp();
        final ContentResolver resolver = appContext.getContentResolver();
        final String where = "user_id = ? and app_id = ? ";
        // Matches the ids against user_id and app_id; success means at least one row was deleted,
        // so a missing record returns false.
        final int cnt = resolver.delete(GameTable.CONTENT_URI, where, new String[]{userID, gameID});
        if (cnt > 0) {
            success = true;
        }

        return success;
    }

    @Override
    public final void cancelRemoveGameRequest() {
        for (Future<UserRemoveTask> future : pendingRemovals) {
            boolean cancelled;
            // cancel(false) marks the future cancelled without interrupting a removal already in
            // progress; futures that already finished return false and are only logged.
            cancelled = future.cancel(false);
            if (!cancelled) {
                RtLog.log(
                        Log.WARN,
                        "runtime_manager_user",
                        "installation cancellation exception"
                );
                Log.e("runtime_manager_user", "installation cancellation exception");
                continue;
            }
            final UserRemoveTask task = removeTasks.get(future);
            if (!task.started) {
                task.callback.onFailure(new Throwable("remove cancelled"));
            }
        }

        // The list is emptied after every future has been visited, whether or not it could be
        // cancelled.
        pendingRemovals.clear();
        removeTasks.clear();
    }

    @Override
    public final Bundle[] listGameInfo() {
        Bundle[] result;
        final LinkedList<GameTable.GameRecord> tempList = new LinkedList<>();
        final Context appContext = Utils.getApp();
        final ContentResolver contentResolver = appContext.getContentResolver();
        Cursor cursor = null;

        try {
            // Column order must match the index reads below: index 0 is user_id, 3 is play_at_time
            // and 10 is extend.
            final String[] SELECT_PROJECTION = {
                    "user_id",
                    "app_id",
                    "played",
                    "play_at_time",
                    "removed",
                    "auth_location",
                    "auth_record",
                    "auth_user_info",
                    "auth_write_photos_album",
                    "auth_camera",
                    "extend",
                    "reserve"
            };

            // A null cursor yields an empty array rather than an error.
            cursor = contentResolver.query(GameTable.CONTENT_URI, SELECT_PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final GameTable.GameRecord row = new GameTable.GameRecord();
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

                    tempList.add(row);
                }
            }
        } catch (Exception e) {
            // Any failure while reading is rethrown as IllegalStateException carrying the original
            // exception's text, and the finally block still closes the cursor.
            throw new IllegalStateException("GetGameInfoList Exception:" + e);
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Records are collected first so the array can be sized exactly.
        result = new Bundle[tempList.size()];
        int index = 0;
        for (GameTable.GameRecord game : tempList) {
            result[index++] = toBundle(game);
        }

        return result;
    }

    @Override
    public final Bundle getGameDataPaths(String userID, String gameID) {
        Bundle bundle = new Bundle();

        // Folders are created on demand; the method returns null as soon as any folder or the
        // storage file cannot be made, and leaves the ones already created in place.
        File temp = new File(tempDir, userID + "_" + gameID);
        if (!temp.exists()) {
            if (!temp.mkdirs()) {
                return null;
            }
        }

        File data = new File(
                new File(workingDir, userID + "_" + gameID),
                "data"
        );
        if (!data.exists()) {
            if (!data.mkdirs()) {
                return null;
            }
        }

        File cache = new File(
                new File(workingDir, userID + "_" + gameID),
                "cache"
        );
        if (!cache.exists()) {
            if (!cache.mkdirs()) {
                return null;
            }
        }

        File localStorage = new File(
                new File(workingDir, userID + "_" + gameID),
                "local_storage.db"
        );
        // Only a missing file is created, empty; an existing local_storage.db is left untouched.
        if (!localStorage.exists()) {
            boolean success;
            try {
                success = localStorage.createNewFile();
            } catch (IOException e) {
                String msg = e.toString();
                RtLog.log(
                        Log.WARN,
                        "runtime_manager_user",
                        msg
                );
                Log.e("runtime_manager_user", msg);
                return null;
            }
            if (!success) {
                return null;
            }
        }

        // The temp path key matches the one removeGame sends, so both refer to the same temp
        // folder for a given user and game.
        bundle.putString("rt_user_game_temp_path", temp.getAbsolutePath());
        bundle.putString("rt_user_game_data_path", data.getAbsolutePath());
        bundle.putString("rt_user_game_cache_path", cache.getAbsolutePath());
        bundle.putString("rt_user_game_local_storage_path", localStorage.getAbsolutePath());
        return bundle;
    }

}
