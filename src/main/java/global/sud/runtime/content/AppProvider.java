/*
 * Exposes one SQLite table, apps, through a content provider whose URI matcher maps apps to code 1
 * (whole table) and apps/# to code 2 (one row by _id). Query, insert, update and delete each match
 * the URI, build or run SQL on a database from DatabaseHelperFactory, and, when a context is
 * present, register or send a change notification on the request URI. For code 2 the id from the
 * path is bound as the first argument, ahead of any caller arguments. Batch operations and bulk
 * inserts run inside one database transaction.
 */
package global.sud.runtime.content;

import util.RtLog;

import RenroNia.StringUtils;
import core.BindArgsCursorFactory;
import core.DatabaseHelperFactory;
import global.sud.base.utils.Utils;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class AppProvider extends ContentProvider
{
	/**
	 * Computed at class load from the running application's package name, so the application
	 * object must already be reachable when this class is first touched.
	 */
	public final static String AUTHORITY = Utils.getApp().getPackageName() + ".appProvider" ;
	public final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) ;
	
	static{
		// Code 1 addresses the whole table; code 2 below addresses a single row, where # matches
		// only a numeric path segment such as apps/7.
		URI_MATCHER.addURI(AUTHORITY, "apps", 1) ;
		URI_MATCHER.addURI(AUTHORITY, "apps/#", 2) ;
	}
	
	@Override
	public final boolean onCreate()
	{
		if(!TextUtils.isEmpty(null)){
			URI_MATCHER.addURI("null.appProvider", "apps", 1) ;
			URI_MATCHER.addURI("null.appProvider", "apps/#", 2) ;
		}
		return true ;
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// An unmatched URI leaves no table set on the builder; only codes 1 and 2 name the apps
		// table.
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder() ;
		String tablename = null;
		switch(URI_MATCHER.match(uri))
		{
		case 1 :
			tablename = "apps" ;
			sqb.setTables(tablename) ;
			break ;
		case 2 :
			tablename = "apps" ;
			sqb.setTables(tablename) ;
			sqb.appendWhere("_id=?") ;
			String id = uri.getPathSegments().get(1);//get the id
			if(selectionArgs == null){
				selectionArgs = new String[1] ;
				selectionArgs[0] = id ;
			}else{
				// appendWhere's "_id=?" comes before the caller's selection, so the id is bound first
				String[] selectArgs = new String[selectionArgs.length+1] ;
				System.arraycopy(selectionArgs, 0, selectArgs, 1, selectionArgs.length) ;
				selectArgs[0] = id ;
				selectionArgs = selectArgs ;
			}
			break;
		default:
		}
		SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getReadableDatabase() ;
		// Selection arguments are not substituted here; the built SQL keeps its ? placeholders and
		// the arguments go to BindArgsCursorFactory, while rawQueryWithFactory itself receives
		// null for its own arguments.
		String sql = sqb.buildQuery(projection, selection, null, null, sortOrder, null) ;
		Cursor c = db.rawQueryWithFactory(new BindArgsCursorFactory(selectionArgs), sql, null, null) ;
		if(getContext() != null)
		{
			// Registering the request URI lets observers of that URI be told when insert, update
			// or delete later calls notifyChange on it.
			c.setNotificationUri(getContext().getContentResolver(), uri);  
			return c ;
		}else{
			return c ;
		}
	}

	@Override
	public final String getType(Uri uri)
	{
		String type = null ;
		switch(URI_MATCHER.match(uri))
		{
		// Code 1 gets the dir MIME prefix for a set of rows and code 2 the item prefix for a
		// single row.
		case 1 : type = "vnd.android.cursor.dir/"+AppProvider.class.getSimpleName()+".users" ; break ;
		case 2 : type = "vnd.android.cursor.item/"+AppProvider.class.getSimpleName()+".users" ; break;
		default : throw new IllegalArgumentException(new StringBuilder("this is unkown uri:").append(uri).toString()) ;
		}
		return type ;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues initialValues)
	{
		SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getReadableDatabase() ;
		int type = URI_MATCHER.match(uri) ;
		String tablename ;
		// Both codes insert into the apps table; an id in the URI path is not used for the insert
		// itself.
		if(type == 1 || type == 2){
			tablename = "apps" ;
		}else{
			throw new IllegalArgumentException(new StringBuilder("Unknow Uri:").append(uri).toString()) ;
		}
		long rowId = db.insert(tablename, null, initialValues);
        // A row id of 0 or less is treated as failure and raises SQLException; otherwise the id is
        // appended, so apps with new id 5 yields apps/5.
        if(rowId > 0){
        	Uri returnUri = ContentUris.withAppendedId(uri, rowId) ;
        	try{
        		if(getContext() != null)
        			getContext().getContentResolver().notifyChange(returnUri, null) ;
        	}catch(SecurityException e){
				e.printStackTrace();
        	}
            return returnUri;  
        }else{
        	throw new SQLException(new StringBuilder("Failed to insert row into ").append(uri).toString());  
        }
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getWritableDatabase() ;
		String tablename ;
		int type = URI_MATCHER.match(uri) ;
		String sql="" ;
		int count = 0 ;
		switch(type){
		case 1 :
			tablename = "apps" ;
			// With an empty selection the statement deletes every row; any selectionArgs are still
			// bound if present.
			selection = TextUtils.isEmpty(selection) ? "" : StringUtils.join(" WHERE ", selection) ;
			sql = new StringBuilder("DELETE FROM ").append(tablename).append(selection).toString() ;
			SQLiteStatement statement = db.compileStatement(sql) ;
			if(selectionArgs!=null){
				// SQLite parameters are 1-based, so argument i goes to placeholder i+1.
				for(int i=0; i<selectionArgs.length; i++)
					statement.bindString(i+1,selectionArgs[i]) ;
			}
			count = statement.executeUpdateDelete() ;
			statement.close() ;
			break ;
		case 2 :
			tablename = "apps" ;
			String id = uri.getPathSegments().get(1) ;
			String where = "_id=?" ;
			String[] args = new String[1] ;
			args[0] = id ;
			// The row id is always the first argument; when selection is empty, selectionArgs are
			// not used at all.
			if(!TextUtils.isEmpty(selection)){
				where = StringUtils.join("_id=? AND ",selection) ;
				if(selectionArgs!=null){
					String[] newArgs = new String[args.length+selectionArgs.length] ;
					System.arraycopy(args, 0, newArgs, 0, args.length);
					System.arraycopy(selectionArgs, 0, newArgs, args.length, selectionArgs.length);
					args = newArgs ;
				}
			}
			sql = new StringBuilder("DELETE FROM ").append(tablename).append(" WHERE ").append(where).toString() ;
			SQLiteStatement stmt = db.compileStatement(sql) ;
			for(int i=0; i<args.length; i++){
				stmt.bindString(i+1, args[i]) ;
			}
			count = stmt.executeUpdateDelete() ;
			stmt.close() ;
			break ;
		default :
			throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());  
		}
		try{
			if(getContext() != null)
				getContext().getContentResolver().notifyChange(uri, null) ;
		}catch(SecurityException e){
			e.printStackTrace();
		}
		return count ;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getWritableDatabase() ;
		String tablename ;
		int type = URI_MATCHER.match(uri) ;
		String sql = "" ;
		int count = 0 ;
		switch(type){
		case 1 :
			tablename = "apps" ;
			StringBuilder sb = new StringBuilder("UPDATE ").append(tablename).append(" SET ") ;
			StringBuilder sbSql = new StringBuilder() ;
			// Placeholders follow keySet order, and bindValues walks the same keySet, so column
			// and value positions line up; for keys a and b this builds "a"=?, "b"=?.
			for(String key : values.keySet())
				sbSql.append(quoteIdentifier(key)).append("=?, ") ;
			// Drops the trailing ", "; an empty values set makes this substring call throw.
			String vals = sbSql.substring(0, sbSql.length()-2) ;
			sql = sb.append(vals).append(TextUtils.isEmpty(selection)?"":StringUtils.join(" WHERE ", selection)).toString() ;
			SQLiteStatement statement = db.compileStatement(sql) ;
			bindValues(statement, values, selectionArgs);
			count = statement.executeUpdateDelete() ;
			statement.close() ;
			break;
		case 2 :
			tablename = "apps" ;
			String id = uri.getPathSegments().get(1) ;
			String where = "_id=?" ;
			String[] args = new String[1] ;
			args[0] = id ;
			if(!TextUtils.isEmpty(selection)){
				where = StringUtils.join("_id=? AND ",selection) ;
				if(selectionArgs!=null){
					String[] newArgs = new String[args.length+selectionArgs.length] ;
					System.arraycopy(args, 0, newArgs, 0, args.length);
					System.arraycopy(selectionArgs, 0, newArgs, args.length, selectionArgs.length);
					args = newArgs ;
				}
			}
			StringBuilder ub = new StringBuilder("UPDATE ").append(tablename).append(" SET ") ;
			StringBuilder builder = new StringBuilder() ;
			for(String key : values.keySet())
				builder.append(quoteIdentifier(key)).append("=?, ") ;
			String updateValues = builder.substring(0, builder.length()-2) ;
			sql = ub.append(updateValues).append(" WHERE ").append(where).toString() ;
			SQLiteStatement stmt = db.compileStatement(sql) ;
			bindValues(stmt, values, args);
			count = stmt.executeUpdateDelete() ;
			stmt.close() ;
			break;
		default :
			throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString()) ;  
		}
		try{
			if(getContext() != null)
				getContext().getContentResolver().notifyChange(uri, null) ;
		}catch(SecurityException e){
			e.printStackTrace();
		}
		return count ;
	}
	
	private static String quoteIdentifier(String name)
	{
		// Wraps the key in double quotes and doubles any embedded quote, so a"b becomes "a""b" and
		// is read as one column name.
		return "\"" + name.replace("\"", "\"\"") + "\"" ;
	}
	
	/**
	 * Binds ContentValues in keySet order starting at index 1, then the selection arguments after
	 * them; with values {name, size} and args ["x"], name goes to 1, size to 2 and "x" to 3.
	 */
	public static void bindValues(SQLiteStatement statement, ContentValues values, String[] selectionArgs)
	{
		int i = 1 ;
		Object object = null ;
		for(String key : values.keySet()){
			object = values.get(key) ;
			if(object instanceof String){
				statement.bindString(i, (String)object);
			}else if(object instanceof Integer){
				statement.bindLong(i, (Integer)object);
			}else if(object instanceof Long){
				statement.bindLong(i, (Long)object);
			}else if(object instanceof Float){
				// Float is widened to double; types not listed, such as Boolean, fall through to
				// their toString form.
				statement.bindDouble(i, (Float)object);
			}else if(object instanceof Double){
				statement.bindDouble(i, (Double)object);
			}else if(object instanceof byte[]){
				statement.bindBlob(i, (byte[])object);
			}else if(object == null){
				statement.bindNull(i);
			}else{
				statement.bindString(i, object.toString());
			}
			i++ ;
		}
		if(selectionArgs != null)
			for(String arg : selectionArgs)
				statement.bindString(i++, arg);
	}
	
	@Override  
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {  
        // Without a context no database can be opened, so an empty result array is returned and no
        // operation runs.
        if(getContext() == null)
        	return new ContentProviderResult[0] ;
        SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getWritableDatabase() ;
        ContentProviderResult[] results = null ;
        db.beginTransaction(); 
        try{ 
        	// The superclass runs each operation through this provider's insert, update and
        	// delete; if any throws, setTransactionSuccessful is skipped and endTransaction rolls
        	// the transaction back.
        	results = super.applyBatch(operations); 
        	db.setTransactionSuccessful(); 
        }finally{ 
        	db.endTransaction();
        }
        return results; 
    }  
	
	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values) {
		// An empty array returns 0 before the URI is checked, so even an unknown URI does not
		// throw in that case.
		if(values.length == 0)
			return 0 ;
		int type = URI_MATCHER.match(uri) ;
		String table ;
		if(type == 1){
			table = "apps" ;
		}else if(type == 2){
			throw new IllegalArgumentException(new StringBuilder("Invalid URI, cannot insert with ID: ").append(uri).toString());  
		}else{
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString()) ;  
		}
		if(getContext() == null)
			return 0 ;
		SQLiteDatabase db = DatabaseHelperFactory.getHelper(getContext()).getWritableDatabase() ;
		int count = 0 ;
		db.beginTransaction() ;
		try{
			int len = values.length ;
			for(ContentValues initialValues : values){
				long rowId = db.insert(table, null, initialValues) ;
				// A single failed row is logged and skipped while the transaction still commits
				// the other rows, so the count can be lower than values.length.
				if(rowId<0){
					String msg = "bulkInsert, insert error row id -1:"+table+", size:"+len ;
					RtLog.log(Log.WARN, "AppProvider", msg) ;
					Log.e("AppProvider", msg) ;
				}else{
					// The new id is written back into the caller's ContentValues object.
					initialValues.put("_id", rowId) ;
					count++ ;
				}
			}
			db.setTransactionSuccessful() ;
		}catch(Exception e){
			// the transaction rolls back: no row stays inserted
			count = 0 ;
			String msg = "bulkInsert, Exception:"+e ;
			RtLog.log(Log.WARN, "AppProvider", msg) ;
			Log.e("AppProvider", msg) ;
		}finally{
			db.endTransaction() ;
		}
		return count ;
	}
}
