/*
 * Reads and writes call_message_table and block_table through the shared DatabaseHelper
 * connection, turning rows into UserProfile and Contact objects and back. Columns don't match the
 * getters' names: userId goes to number, displayName to date, avatarUrl to time, phone to message
 * and email to type, and the read methods map them back the same way. Every method is static
 * synchronized, so calls from different threads run one at a time on the class lock. Inserts run
 * inside a transaction that commits only if the insert runs without an exception.
 */
package sale.apps.cmb.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.UserProfile;

public class MessageDao {

    /**
     * Returns true only when the row was inserted and the transaction was marked successful; any
     * exception leaves it false.
     */
    public static synchronized boolean saveMessage(Context context, UserProfile profile) {
        boolean inserted = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
            db.beginTransaction();
            // The insert helper compiles an insert for the table, and getColumnIndex gives the
            // bind positions used below.
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "call_message_table");
            int number = helper.getColumnIndex("number");
            int date = helper.getColumnIndex("date");
            int time = helper.getColumnIndex("time");
            int message = helper.getColumnIndex("message");
            int type = helper.getColumnIndex("type");
            try {
                // Locking on the connection is switched off for the insert and switched back on in
                // the finally block, whether or not the insert succeeds.
                db.setLockingEnabled(false);
                helper.prepareForInsert();
                helper.bind(number, profile.getUserId());
                helper.bind(date, profile.getDisplayName());
                helper.bind(time, profile.getAvatarUrl());
                helper.bind(message, profile.getPhone());
                helper.bind(type, profile.getEmail());
                helper.execute();
                db.setTransactionSuccessful();
                inserted = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
                db.setLockingEnabled(true);
                // Commits if setTransactionSuccessful was reached, otherwise rolls the insert
                // back.
                db.endTransaction();
            }
            return inserted;
        } catch (Exception e) {
            // Failures before the transaction starts, such as opening the database, also return
            // false, but without printing a trace.
            return inserted;
        }
    }

    /**
     * Stores an entry saved from the device's lists as a call_message_table row: name as number,
     * phone (the date) as date, address (the time) as time, email as type, and no message text.
     */
    public static synchronized boolean saveMessage(Context context, Contact contact) {
        UserProfile profile = new UserProfile();
        profile.setUserId(contact.getName());
        profile.setDisplayName(contact.getPhone());
        profile.setAvatarUrl(contact.getAddress());
        // An empty string rather than null is stored, because a NULL column never equals anything,
        // so deleteMessage's message=? test could not match this row.
        profile.setPhone("");
        profile.setEmail(contact.getEmail());
        return saveMessage(context, profile);
    }

    /**
     * Looks up block_table by the number column, which holds the contact's name; String.valueOf
     * turns a null name into the text "null". Returns true when at least one row matches.
     */
    public static synchronized boolean isBlocked(Context context, Contact contact) {
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery("SELECT * FROM block_table WHERE number=?", new String[]{String.valueOf(contact.getName())});
        boolean hasRow = cursor.moveToFirst();
        cursor.close();
        return hasRow;
    }

    public static synchronized boolean addBlock(Context context, Contact contact) {
        // An entry that is already blocked counts as success, and no second row is added for the
        // same name.
        if (isBlocked(context, contact)) {
            return true;
        }
        boolean inserted = false;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
            db.beginTransaction();
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "block_table");
            int number = helper.getColumnIndex("number");
            int date = helper.getColumnIndex("date");
            int type = helper.getColumnIndex("type");
            try {
                db.setLockingEnabled(false);
                helper.prepareForInsert();
                helper.bind(number, contact.getName());
                helper.bind(date, contact.getPhone());
                helper.bind(type, contact.getEmail());
                helper.execute();
                db.setTransactionSuccessful();
                inserted = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
                db.setLockingEnabled(true);
                db.endTransaction();
            }
            return inserted;
        } catch (Exception e) {
            // Errors raised before the transaction starts are printed and reported as false.
            e.printStackTrace();
            return inserted;
        }
    }

    /**
     * Returns null, not an empty list, when the table is empty or no cursor comes back. Only name
     * (from number) and phone (from date) are filled in; the type column is not read.
     */
    public static synchronized ArrayList getBlockList(Context context) {
        Cursor cursor = DatabaseHelper.getInstance(context).queryRows("block_table", null, null, null, null, null, null);
        ArrayList contacts = null;
        if (cursor != null && cursor.getCount() > 0) {
            contacts = new ArrayList();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Contact contact = new Contact();
                contact.setName(cursor.getString(cursor.getColumnIndex("number")));
                contact.setPhone(cursor.getString(cursor.getColumnIndex("date")));
                contacts.add(contact);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }

    // Deletes the matching message row; returns whether any row was removed.
    public static synchronized boolean deleteMessage(Context context, UserProfile profile) {
        // All four of number, date, message and time must match, but type is not tested, so rows
        // that differ only in type are deleted together. A null field becomes the text "null" and
        // matches no stored NULL.
        return DatabaseHelper.getInstance(context).deleteRows("call_message_table", "number=? AND date=? AND message=? AND time=?",
                new String[]{String.valueOf(profile.getUserId()), String.valueOf(profile.getDisplayName()),
                        String.valueOf(profile.getPhone()), String.valueOf(profile.getAvatarUrl())}) > 0;
    }

    /**
     * Matches rows whose date column (displayName) contains the text and whose type is one of the
     * chosen kinds. Always returns a list, empty when nothing matches.
     */
    public static synchronized ArrayList searchMessages(Context context, String text, boolean searchCall, boolean searchMessage) {
        String callType = "";
        String messageType = "";
        ArrayList historyMessages = new ArrayList();
        if (searchCall) {
            callType = "call";
        }
        if (searchMessage) {
            messageType = "message";
        }
        // With neither flag set, both kinds are searched. Example: searchCall true and
        // searchMessage false gives type IN ('call', ''), so only call rows and rows with an empty
        // type match.
        if (!(searchCall || searchMessage)) {
            callType = "call";
            messageType = "message";
        }
        String selection = "date like ? AND type IN (? , ?)";
        // The text is wrapped in % so that it matches anywhere in the column; a % or _ inside the
        // text also acts as a LIKE wildcard.
        String[] selectionArgs = new String[]{"%" + text + "%", callType, messageType};
        Cursor cursor = DatabaseHelper.getInstance(context).queryRows("call_message_table", null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                UserProfile profile = new UserProfile();
                profile.setPhone(cursor.getString(cursor.getColumnIndex("message")));
                profile.setDisplayName(cursor.getString(cursor.getColumnIndex("date")));
                profile.setUserId(cursor.getString(cursor.getColumnIndex("number")));
                profile.setAvatarUrl(cursor.getString(cursor.getColumnIndex("time")));
                profile.setEmail(cursor.getString(cursor.getColumnIndex("type")));
                historyMessages.add(profile);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return historyMessages;
    }

    /**
     * Exact match on the type column. Returns null, not an empty list, when no row matches.
     */
    public static synchronized ArrayList getMessagesByType(Context context, String type) {
        Cursor cursor = DatabaseHelper.getInstance(context).queryRows("call_message_table", null, "type=?", new String[]{String.valueOf(type)}, null, null, null);
        ArrayList historyMessages = null;
        if (cursor != null && cursor.getCount() > 0) {
            historyMessages = new ArrayList();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                UserProfile profile = new UserProfile();
                profile.setUserId(cursor.getString(cursor.getColumnIndex("number")));
                profile.setDisplayName(cursor.getString(cursor.getColumnIndex("date")));
                profile.setAvatarUrl(cursor.getString(cursor.getColumnIndex("time")));
                profile.setPhone(cursor.getString(cursor.getColumnIndex("message")));
                profile.setEmail(cursor.getString(cursor.getColumnIndex("type")));
                historyMessages.add(profile);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return historyMessages;
    }
}
