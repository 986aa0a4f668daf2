/*
 * Keeps one process-wide helper for the "cmb.db" database, which opens a writable connection when
 * it is built and keeps it in a field. getInstance creates the helper on first use and reopens the
 * connection if it has since been closed. deleteRows and queryRows pass straight to that
 * connection, and getDatabase hands it to callers that run their own SQL or transactions. The
 * tables are created in onCreate, which onUpgrade reuses.
 */
package sale.apps.cmb.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Schema version given to the helper when it is first built; changing it after getInstance has
     * run has no effect on the open helper.
     */
    public static int version = 1;
    private SQLiteDatabase database;
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context context) {
        super(context, "cmb.db", null, version);
        this.database = null;
        // Opening here runs onCreate on a new file, or onUpgrade when version has been raised.
        this.database = getWritableDatabase();
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        // A caller that got the connection from getDatabase may have closed it, so it is reopened
        // before the helper is handed out.
        if (!instance.database.isOpen()) {
            instance.database = instance.getWritableDatabase();
        }
        return instance;
    }

    public int deleteRows(String tableName, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection removes every row in the table.
        return this.database.delete(tableName, selection, selectionArgs);
    }

    public Cursor queryRows(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return this.database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Creates the two tables MessageDao uses, all columns text: call_message_table (number, date,
     * time, message, type) and block_table (number, date, type).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS call_message_table (number TEXT, date TEXT, time TEXT, message TEXT, type TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS block_table (number TEXT, date TEXT, type TEXT)");
    }

    /**
     * An upgrade re-runs onCreate, which only adds a missing table and keeps the rows already
     * stored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
