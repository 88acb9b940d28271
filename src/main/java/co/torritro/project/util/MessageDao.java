/*
 * Lazily creates one shared accessor for the message database and passes raw queries, inserts and
 * updates straight to the database objects DBHelper returns.
 */
package co.torritro.project.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** The one access to message.db (DBHelper). */
public class MessageDao {
    private static MessageDao instance;
    private final DBHelper helper;

    private MessageDao(Context context) {
        // Keeping the application context means the singleton does not hold on to the activity
        // that first asked for it.
        helper = new DBHelper(context.getApplicationContext());
    }

    /**
     * synchronized so two threads cannot both create an instance; every later call ignores its
     * context argument.
     */
    public static synchronized MessageDao getMessage(Context context) {
        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }

    public Cursor selectValue(String sql, String[] args) {
        // The caller owns the returned cursor and must close it.
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    public long insertValue(String table, ContentValues values) {
        return helper.getWritableDatabase().insert(table, null, values);
    }

    public int updateValue(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
