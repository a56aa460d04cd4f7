/*
 * Key/value storage in a SQLite table named data with key, value and size columns, limited by a
 * character quota. init must run before create, and create before any item operation, because
 * database stays null until then. currentSize is loaded once in create and then adjusted by
 * _setItem, _removeItem and _clear instead of being re-queried. Lifecycle events arrive through
 * StorageStateListener.
 */
package global.runtime;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class ModuleLocalStorageJNI {
    public SQLiteDatabase database;
    public DataDbHelper dbHelper;
    /**
     * Counts characters, not bytes; the default equals 10 * 1024 * 1024, matching what init
     * computes for 10.
     */
    public long storageLimit = 10485760L;
    /**
     * Running total of key plus value lengths, kept in memory and recomputed only by create.
     */
    public long currentSize = 0L;

    private native static void NativeInit();

    final native void nativeDestroy(long nativePtr);

    final native void nativeCreate(long nativePtr);

    public ModuleLocalStorageJNI(GameSystemJNI systemJNI) {
        systemJNI.addGameStateChangeListener(new StorageStateListener(this, systemJNI));
    }

    /**
     * Calling this again after close is a no-op.
     */
    final void _closeDatabaseSQLite() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void init(Context context, String dbName, int limitSizeMB) {
        // The product is computed in long, so 5 gives 5242880 and 4096 gives 4294967296.
        this.storageLimit = limitSizeMB * 1024L * 1024;
        this.dbHelper = new DataDbHelper(context, dbName);
    }

    /**
     * Sums the stored size column to restore the running total; if the query throws, the total
     * becomes 0.
     */
    public void create() {
        database = dbHelper.getWritableDatabase();
        long size = 0;
        try {
            String current = "select sum(size) as currentSize from data";
            Cursor cursor = database.rawQuery(current, null);
            if (cursor.moveToNext()) {
                size = cursor.getLong(cursor.getColumnIndex("currentSize"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.currentSize = size;
    }

    /**
     * A new key adds key and value lengths; an existing key swaps the old value length for the new
     * one. With currentSize 100, old value "xyz" and new value "hello", that gives 102; as a new
     * two-character key it gives 107. The row's own size column always stores key plus value
     * length.
     */
    private boolean _setItem(String key, String value) {
        SQLiteDatabase db = database;
        long limit = storageLimit;

        long size = currentSize;

        long newSize;
        try {
            long keySize = key.length();

            long valueSize = value.length();
            String oldData = LocalStorageDao.queryValue(db, key);
            // 已存在的键只替换值的长度，新键需要计入键长度
            if (oldData != null) {
                newSize = size - oldData.length() + valueSize;
            } else {
                newSize = size  + keySize  + valueSize;
            }
            // The check is strictly greater, so reaching the limit exactly is allowed. On failure
            // the row is not written, a warning is logged to both logs, and false is returned.
            if (newSize > limit) {
                String tag = "rt_local_storage_java";
                StringBuilder builder = new StringBuilder("setItem:fail exceed storage max number of char ");
                String msg = builder.append(limit).toString();
                SUDRuntimeLogJNI.Log(5, tag, msg);
                Log.e("rt_local_storage_java", msg);
                newSize = -1L;
            } else {
                String sql = "replace into data('key', 'value', 'size')values(?,?, ?)";
                Object[] args = new Object[]{key, value, keySize + valueSize};
                db.execSQL(sql, args);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any database error also returns false and leaves currentSize unchanged.
            newSize = -1L;
        }

        if (newSize >= 0L) {
            this.currentSize = newSize;
            return true;
        } else {
            return false;
        }
    }


    private String _getItem(String key) {
        SQLiteDatabase db = database;
        return LocalStorageDao.queryValue(db, key);
    }

    /**
     * Returns null for an index outside 0 to count minus 1; otherwise walks the rows in query
     * order until it reaches the requested position.
     */
    private String _getKey(int index) {
        SQLiteDatabase db = database;
        String key = null;

        int currentIndex = 0;
        try {
            String sql = "select data.'key' from data order by 'rowid' asc";
            Cursor cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();

            if (index >= 0 && index < count) {
                while(cursor.moveToNext()) {
                    if (currentIndex == index) {
                        key = cursor.getString(cursor.getColumnIndex("key"));
                        break;
                    }

                    ++currentIndex;
                }

                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Row count of the table, or 0 if the query fails.
     */
    private int _getLength()
    {
        SQLiteDatabase db = this.database;
        int length = 0;

        try
        {
            String sql = "select count(*) as nums from data";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToNext())
            {
                length = cursor.getInt(cursor.getColumnIndex("nums"));
            }

            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return length;
    }

    private long _getCurrentSize()
    {
        return this.currentSize;
    }

    private long _getLimitSize()
    {
        return this.storageLimit;
    }

    /**
     * A negative result from removeAndGetSize is treated as failure and leaves currentSize alone.
     */
    private boolean _removeItem(String key)
    {
        long size = LocalStorageDao.removeAndGetSize(this.database, key);

        if (size >= 0L)
        {
            this.currentSize -= size;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A failed delete keeps the old total; only a successful one resets it to 0.
     */
    private boolean _clear()
    {
        SQLiteDatabase db = this.database;

        try
        {
            String sql = "delete from data";
            db.execSQL(sql);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        this.currentSize = 0L;
        return true;
    }

    // 静态代码块，用于加载原生初始化
    static {
        NativeInit();
    }
}
