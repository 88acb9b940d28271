/*
 * Opens the local SQLite file message.db at schema version 5 and defines two tables. my_message
 * holds one row per _id with receive time, latest content, unread count, sender name and user id.
 * isPush holds an account id with a push flag. A new file runs onCreate, which builds both tables
 * at the current layout; an older file runs onUpgrade, which picks one branch from the exact old
 * and new versions.
 */
package co.torritro.project.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper  {
	  private static String DBNAME = "message.db";
	    /**
	     * SQLiteOpenHelper compares this with the version stored in the file: a fresh file calls
	     * onCreate, and a lower stored version calls onUpgrade with both numbers on the next open.
	     */
	    private static int DBVERSION = 5; //重要这个数据库的最后一个升级方法升级版本改变的时候必须要改写

	    public DBHelper(Context context) {
	        super(context, DBNAME, null, DBVERSION);
	    }
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        /*建立第一张表用于保存聊天消息*/
	    	String sql = "create table my_message (_id varchar(20) PRIMARY KEY," +
	        		"receiveTime varchar(20)," +
	        		"lastest_content varchar(20)," +
	        		"unreadMsgCount varchar(20)," +
	        		"sendUserName varchar(20)," +
	        		"userId varchar(20))";
	        Log.e("tst", "重新执行了数据库的oncrate方法");
	        // _id is the primary key, so a second row with the same _id is rejected unless the
	        // caller replaces it.
	        db.execSQL(sql);
	        /*建立第二张表用于保存账号是否开启或者关闭推送*/
	        String sqls="create table isPush (_id vachar(20)," +
	        		"isCanPush Integer)";
	        Log.e("tst", "重新执行了数据库的oncrate方法建立了第二张表用于保存账号是否开启或者关闭推送");
	        // isPush has no key, so nothing stops duplicate _id rows.
	        db.execSQL(sqls);
	    }
	 
	    /**
	     * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, the whole
	     * upgrade rolls back and the stored version stays unchanged.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        /*数据库版本升级更改--->保证每次都是相一致操作*/
	    	Log.e("tst", oldVersion+"升级数据库版本号----------------------------------------------------------------");
	    	// Branches are tested in order and only the first match runs; this one drops
	    	// my_message with its rows and rebuilds it without userId.
	    	if(oldVersion<2&&newVersion==2){
	        	Log.e("tst", oldVersion+"升级数据库版本号---------------------------执行了-------------------------------------");
	    		db.execSQL("drop table my_message");
	    		db.execSQL("create table my_message (_id varchar(20)," +
	            		"receiveTime char(20)," +
	            		"lastest_content varchar(20)," +
	            		"unreadMsgCount varchar(20)," +
	            		"sendUserName varchar(20))");
	        }else {
	        	if(oldVersion!=newVersion&&newVersion==3){
	        	   
	        		// Renamed first so the new table can reuse the name; the copy relies on the
	        		// old table having exactly five columns in this order, with '' filling the
	        		// added userId.
	        		db.execSQL("ALTER TABLE my_message RENAME TO _temp_my_message");
	        		Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------变为零时表------------");
	        		 /*创建一个新表*/
	    	        db.execSQL("create table my_message (_id varchar(20)," +
	    	        		"receiveTime char(20)," +
	    	        		"lastest_content varchar(20)," +
	    	        		"unreadMsgCount varchar(20)," +
	    	        		"sendUserName varchar(20)," +
	    	        		"userId varchar(20))");
	    	        Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------创建新表-----------");
		            /*把值导入到新表中*/
	    	        db.execSQL("insert into my_message select *,'' from _temp_my_message");
	    	        Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------导入数据------------");
	    	        /*删去临时表*/
		            db.execSQL("DROP TABLE _temp_my_message");
		            Log.e("tst","能执行成功吗");
	        	}else if(oldVersion!=newVersion&&oldVersion==3&&newVersion==4){
	        		Log.e("tst", oldVersion+"升级数据库版本号---------------------------执行了-----------------"+newVersion);
	        		/*建立第二张表用于保存账号是否开启或者关闭推送*/
			        String sqls="create table isPush (_id vachar(20)," +
			        		"isCanPush Integer)";
			        Log.e("tst", "重新执行了数据库的oncrate方法建立了第二张表用于保存账号是否开启或者关闭推送");
			        db.execSQL(sqls);
	        	}else if(oldVersion!=newVersion&&oldVersion==2&&newVersion==4){
		        	Log.e("tst", oldVersion+"升级数据库版本号---------------------------执行了-------------------"+newVersion);
	        		db.execSQL("ALTER TABLE my_message RENAME TO _temp_my_message");
	        		Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------变为零时表------------");
	        		 /*创建一个新表*/
	    	        db.execSQL("create table my_message (_id varchar(20)," +
	    	        		"receiveTime char(20)," +
	    	        		"lastest_content varchar(20)," +
	    	        		"unreadMsgCount varchar(20)," +
	    	        		"sendUserName varchar(20)," +
	    	        		"userId varchar(20))");
	    	        Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------创建新表-----------");
		            /*把值导入到新表中*/
	    	        db.execSQL("insert into my_message select *,'' from _temp_my_message");
	    	        Log.e("tst", "升级数据库版本号---------------------------执行了-------------------------导入数据------------");
	    	        /*删去临时表*/
		            db.execSQL("DROP TABLE _temp_my_message");
		            Log.e("tst","能执行成功吗");
		            /*建立第二张表用于保存账号是否开启或者关闭推送*/
			        String sqls="create table isPush (_id vachar(20)," +
			        		"isCanPush Integer)";
			        Log.e("tst", "重新执行了数据库的oncrate方法建立了第二张表用于保存账号是否开启或者关闭推送");
			        db.execSQL(sqls);
		        }else if(oldVersion!=newVersion&&oldVersion==1&&newVersion==4){
		        	Log.e("tst", oldVersion+"升级数据库版本号---------------------------执行了-------------------------------------"+newVersion);
		        	// Coming from version 1, all stored messages are discarded instead of copied.
		        	db.execSQL("drop table my_message");
		        	String sql = "create table my_message (_id varchar(20)," +
		              		"receiveTime char(20)," +
		              		"lastest_content varchar(20)," +
		              		"unreadMsgCount varchar(20)," +
		              		"sendUserName varchar(20)," +
		              		"userId varchar(20))";
		              Log.e("tst", "重新执行了数据库的oncrate方法");
		              db.execSQL(sql);
		              /*建立第二张表用于保存账号是否开启或者关闭推送*/
				        String sqls="create table isPush (_id vachar(20)," +
				        		"isCanPush Integer)";
				     Log.e("tst", "重新执行了数据库的oncrate方法建立了第二张表用于保存账号是否开启或者关闭推送");
				     db.execSQL(sqls);
		          }else if(oldVersion!=newVersion&&oldVersion<5){
		        	  db.execSQL("drop table my_message");
		        	  String sql = "create table my_message (_id varchar(20) PRIMARY KEY," +
			              		"receiveTime varchar(20)," +
			              		"lastest_content varchar(20)," +
			              		"unreadMsgCount varchar(20)," +
			              		"sendUserName varchar(20)," +
			              		"userId varchar(20))";
			                Log.e("tst", "重新执行了数据库的oncrate方法");
			                db.execSQL(sql);
			              // 版本3及以下的库没有isPush表
			              db.execSQL("drop table if exists  isPush");
		        	  /*建立第二张表用于保存账号是否开启或者关闭推送*/
				        String sqls="create table isPush (_id vachar(20)," +
				        		"isCanPush Integer)";
				        Log.e("tst", "重新执行了数据库的oncrate方法建立了第二张表用于保存账号是否开启或者关闭推送");
				        db.execSQL(sqls);
		          }
	        }
	    }

}
