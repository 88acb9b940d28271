/*
 * Opens the app's SQLite database through one shared helper, which creates the my_user_info table
 * with _id, user_name and user_image columns when the database is first created.
 */
package pager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtil extends SQLiteOpenHelper {
	private static DBUtil instance = null;

	/**
	 * The first call's context, name, factory and version build the helper; later calls return it
	 * and ignore their arguments.
	 */
	public static DBUtil getDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

		if (instance == null) {
			instance = new DBUtil(context, name, factory, version);
		}
		return instance;

	}

	private DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override 
	public void onCreate(SQLiteDatabase db) {

		String table_userinfo = "create table my_user_info (_id varchar(20),user_name char(20),user_image varchar(20))";
	
		db.execSQL(table_userinfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
