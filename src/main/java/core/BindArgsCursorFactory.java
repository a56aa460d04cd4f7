/*
 * Binds a query's selection arguments as strings when the cursor is created.
 */
package core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class BindArgsCursorFactory implements SQLiteDatabase.CursorFactory {
    public final String[] args;

    public BindArgsCursorFactory(String[] args) {
        this.args = args;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        // A null args leaves the query's parameters unbound; otherwise each value is bound as a
        // string in order.
        if (args != null) {
            query.bindAllArgsAsStrings(args);
        }
        // The cursor is built on the query just bound, with driver and editTable passed through as
        // the database supplied them.
        return new SQLiteCursor(driver, editTable, query);
    }
}
