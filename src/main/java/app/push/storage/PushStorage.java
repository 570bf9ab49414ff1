package app.push.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnotra.ec.application.Cafe24SharedManager;
import com.garnotra.ec.utils.AppUtils;

import app.provider.ServiceProvider;
import app.push.listener.AppSession;
import app.push.model.PushNoti;
import app.sns.response.StringResult;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.DatabaseObjectNotClosedException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteMisuseException;

/**
 * Database query for PUSH
 */
public class PushStorage {
    /**
     * Used to re-fetch the helper and to locate the database file in migrate.
     */
    private Context context;
    private DatabaseHelper dbHelper;

    /**
     * Supplies the database password and records cipher migration.
     */
    private AppSession session;

    public PushStorage(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        session = ServiceProvider.provideSession(context);
        this.context = context;
    }

    //connect db
    private SQLiteDatabase openDatabase() {
        // Re-fetches the shared helper only if the field was cleared; the constructor normally
        // sets it.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        SQLiteDatabase db = null;

        try {
            // Keys the file with the session password and may run onCreate or onUpgrade on first
            // open; a wrong password or unreadable file throws into the catch.
            db = dbHelper.getWritableDatabase(session.getDatabasePassword());
            if (!db.isOpen()) {
                dbHelper.onOpen(db);
            }

        } catch (Exception e) {


            // Failures are logged and reported as null, so callers handle a missing database
            // rather than an exception.
            AppUtils.getInstance().logCrashlytics(e.toString());


            return null;
        }


        return db;
    }

    //migration db
    public void migrate() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        try {
            final File legacyDb = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);

            if (legacyDb.exists()) {
                SQLiteDatabase.openOrCreateDatabase(legacyDb.getAbsolutePath(), session.getDatabasePassword(),
                        null, new SQLiteDatabaseHook() {
                            public void preKey(SQLiteDatabase database) {
                            }

                            public void postKey(SQLiteDatabase database) {
                                try {
                                    // A result of one row whose first column is the string 0
                                    // counts as a migration; any other value or row count leaves
                                    // migrationOccurred false.
                                    Cursor cursor = database.rawQuery("PRAGMA cipher_migrate", null);
                                    Boolean migrationOccurred = false;
                                    if (cursor.getCount() == 1) {
                                        cursor.moveToFirst();
                                        try {
                                            String selection = cursor.getString(0);
                                            migrationOccurred = selection.equals("0");
                                            Log.d("DbCipherTableResult", "selection: " + selection);
                                        } catch (Exception ex) {
                                            Log.e("DbCipherTableResult", "Error while getting value in MySQLiteDatabaseHook", ex);
                                        }
                                    }
                                    cursor.close();
                                    if (migrationOccurred) {
                                        session.markCipherMigrated();
                                    }
                                    Log.d("DbCipherTableResult", "migrationOccurred: " + migrationOccurred);

                                } catch (Exception ex) {
                                    Log.e("DbCipherTableResult", "Error while in MySQLiteDatabaseHook's postKey", ex);
                                }
                            }
                        }).close();
            } else {
                // With no existing file there is nothing to convert, so the session is marked
                // migrated at once.
                session.markCipherMigrated();
            }
        } catch (Exception e) {


            AppUtils.getInstance().logCrashlytics(e.toString());
        }
    }

    //close db
    public void close() {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        if (dbHelper.getWritableDatabase(session.getDatabasePassword()).isOpen()) {
            // The helper is a singleton, so this closes the handle shared by every PushStorage
            // instance.
            dbHelper.close();
        }
    }

    //insert db
    public void insertPush(@NonNull PushNoti pushNoti) {
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COLUMN_SHOP_NO, pushNoti.getShopNo());
        values.put(DatabaseHelper.COLUMN_USER_ID, pushNoti.getUserId());
        values.put(DatabaseHelper.COLUMN_TYPE, pushNoti.getType());
        values.put(DatabaseHelper.COLUMN_CONTENTS, pushNoti.getContents());
        // The boolean is stored as 1 or 0, which readPushNotis turns back with getInt > 0.
        values.put(DatabaseHelper.COLUMN_IS_READ, pushNoti.isRead());
        // reg_date is given explicitly, so the column's current_timestamp default is not used and
        // deletion can match the long exactly.
        values.put(DatabaseHelper.COLUMN_REG_DATE, pushNoti.getRegDate());
        values.put(DatabaseHelper.COLUMN_PUSH_NO, pushNoti.getPushNo());
        values.put(DatabaseHelper.COLUMN_MEMBER_GROUP, pushNoti.getMemberGroup());

        SQLiteDatabase db = openDatabase();

        // If the database cannot be opened the notification is dropped without error.
        if (db != null && db.isOpen()) {
            db.insert(DatabaseHelper.PUSH_TABLE_NAME, null, values);

        }


    }

    // get push api cache data in db
    public StringResult getApiCache(@Nullable String[] selectionArgs) {

        SQLiteDatabase db = openDatabase();

        if (db != null && db.isOpen()) {

            // selectionArgs holds the URL then the version; readApiCache reads the URL from index
            // 0.
            net.sqlcipher.Cursor cursor = db.query(
                    DatabaseHelper.API_CACHE_TABLE_NAME,
                    null,
                    DatabaseHelper.COLUMN_API_URL + " = ? AND " + DatabaseHelper.COLUMN_API_VERSION + " = ?",
                    selectionArgs,
                    null,
                    null,
                    null
            );

            StringResult result = readApiCache(selectionArgs[0], cursor);
            cursor.close();
            return result;
        } else {

            // When the database cannot be opened the whole file is deleted, taking stored
            // notifications with it, and null is returned as a cache miss.
            DatabaseHelper.getInstance(context).deleteDatabase();

            return null;
        }
    }

    // get push list in db
    public ArrayList<PushNoti> getPushNotis(@Nullable String[] selectionArgs) {

        String selectionString = DatabaseHelper.COLUMN_SHOP_NO + " = ? AND " + DatabaseHelper.COLUMN_TYPE + " = ?";

        if (selectionArgs[1].equals("normal")) {

            // An empty user ID also matches rows whose user_id is NULL; any other value must match
            // exactly.
            if (selectionArgs[2] != null && selectionArgs[2].length() == 0) {
                // The user ID test is bracketed, so it does not widen the shop and type match.
                selectionString += " AND (" + DatabaseHelper.COLUMN_USER_ID + " IS NULL" + " or " + DatabaseHelper.COLUMN_USER_ID + " = ?)";
            } else {
                selectionString += " AND " + DatabaseHelper.COLUMN_USER_ID + " = ?";
            }

        } else {
            // For any type other than normal the array is rebuilt with normal in the type slot and
            // the test flipped to !=; for {"7", "event", "u1"} the filter becomes shop_no 7, type
            // not normal, user_id u1.
            selectionArgs = new String[]{selectionArgs[0], "normal", selectionArgs[2]};

            selectionString = DatabaseHelper.COLUMN_SHOP_NO + " = ? AND " + DatabaseHelper.COLUMN_TYPE + " != ?";

            if (selectionArgs[2] != null && selectionArgs[2].length() == 0) {
                selectionString += " AND (" + DatabaseHelper.COLUMN_USER_ID + " IS NULL" + " or " + DatabaseHelper.COLUMN_USER_ID + " = ?)";
            } else {
                selectionString += " AND " + DatabaseHelper.COLUMN_USER_ID + " = ?";
            }

        }

        SQLiteDatabase db = openDatabase();

        ArrayList<PushNoti> pushNotiList = new ArrayList<>();

        if (db != null && db.isOpen()) {
            try {
                // No ORDER BY is given, so rows arrive in whatever order SQLite returns them.
                net.sqlcipher.Cursor cursor = db.query(
                        DatabaseHelper.PUSH_TABLE_NAME,
                        null,
                        selectionString,
                        selectionArgs,
                        null,
                        null,
                        null
                );

                readPushNotis(cursor, pushNotiList);
                cursor.close();

            } catch (SQLiteMisuseException e) {
                // A misuse error shows a short toast and returns the list as filled so far.
                Toast.makeText(Cafe24SharedManager.getInstance(), "SQLiteMisuseException", Toast.LENGTH_SHORT).show();
            }

        }

        return pushNotiList;
    }

    // delete push list in db when number of push is over than max
    public int trimPushNotis(String[] selectionArgs) {
        // Caps are 100 rows for type normal and 30 for any other type; unlike getPushNotis, the
        // type here is matched exactly.
        int maxPushList = 30;
        if (selectionArgs[1].equals("normal")) {
            maxPushList = 100;
        }

        SQLiteDatabase db = openDatabase();

        int totalCount = 0;

        if (db != null && db.isOpen()) {
            Cursor cursor = db.query(
                    DatabaseHelper.PUSH_TABLE_NAME,
                    null,
                    DatabaseHelper.COLUMN_SHOP_NO + " = ? AND " + DatabaseHelper.COLUMN_TYPE + " = ?",
                    selectionArgs,
                    null,
                    null,
                    null
            );

            try {
                totalCount = cursor.getCount();
                long timestamp = 0;
                // On an empty result moveToFirst fails, but the loop is not entered because 0
                // never exceeds the cap.
                cursor.moveToFirst();

                if (totalCount > maxPushList) {
                    // Each pass deletes by the current row's reg_date and steps on in query order,
                    // decrementing the count rather than re-reading it; 103 normal rows give three
                    // passes and a return of 100.
                    while (totalCount > maxPushList) {
                        timestamp = cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_REG_DATE));
                        // Deletes the rows with that reg_date in this shop and type.
                        deletePush(timestamp, selectionArgs[0], selectionArgs[1]);
                        totalCount--;
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Returns the count left by that arithmetic, or 0 when the database could not be opened.
        return totalCount;
    }

    //add push list data to list
    private void readPushNotis(net.sqlcipher.Cursor cursor, ArrayList<PushNoti> pushNotiList) {
        PushNoti pushNoti;
        // moveToNext starts before the first row, so an empty cursor adds nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pushNoti = new PushNoti(
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_SHOP_NO)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_TYPE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_CONTENTS)),
                        cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_IS_READ)) > 0,
                        cursor.getLong(cursor.getColumnIndex(DatabaseHelper.COLUMN_REG_DATE)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PUSH_NO)),
                        cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MEMBER_GROUP))
                );
                pushNotiList.add(pushNoti);
            }
        }
    }

    // delete push in db
    public boolean deletePush(long timestamp, String shopNo, String type) {

        SQLiteDatabase db = openDatabase();
        int result = 0;
        if (db != null && db.isOpen()) {
            // Matches reg_date, shop and type together, so every row sharing that exact timestamp
            // in the shop and type is removed.
            result = db.delete(
                    DatabaseHelper.PUSH_TABLE_NAME,
                    DatabaseHelper.COLUMN_REG_DATE + "=? AND " + DatabaseHelper.COLUMN_SHOP_NO + " = ? AND " + DatabaseHelper.COLUMN_TYPE + " = ?",
                    new String[]{timestamp + "", shopNo, type}
            );

        }

        // True only when exactly one row was removed; zero rows, several rows sharing the
        // timestamp, or an unopened database give false.
        return (result == 1);
    }

    // save api cache in db
    public void saveApiCache(@NonNull StringResult fromData) {
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COLUMN_API_URL, fromData.getUrl());
        values.put(DatabaseHelper.COLUMN_API_VERSION, fromData.getVersion());
        values.put(DatabaseHelper.COLUMN_API_DATA, fromData.getResultData());

        // (url, version) acts as the cache key: an existing match is updated, otherwise a row is
        // inserted.
        String[] selectionArgs = new String[]{
                fromData.getUrl(),
                fromData.getVersion()
        };


        SQLiteDatabase db = null;


        // A DatabaseObjectNotClosedException anywhere in this block is ignored and the method
        // returns normally.
        try {
            db = openDatabase();

            if (db != null) {
                // The write is skipped without error when another thread holds the database lock
                // or it cannot be opened.
                if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
                    Cursor cursor = db.query(
                            DatabaseHelper.API_CACHE_TABLE_NAME,
                            null,
                            DatabaseHelper.COLUMN_API_URL + " = ? AND " + DatabaseHelper.COLUMN_API_VERSION + " = ?",
                            selectionArgs,
                            null,
                            null,
                            null
                    );


                    if (cursor.moveToFirst()) {
                        db.update(DatabaseHelper.API_CACHE_TABLE_NAME, values, DatabaseHelper.COLUMN_API_URL + " = ? AND " + DatabaseHelper.COLUMN_API_VERSION + " = ?", selectionArgs);
                    } else {

                        db.insert(DatabaseHelper.API_CACHE_TABLE_NAME, null, values);
                    }

                    cursor.close();


                }
            }


        } catch (DatabaseObjectNotClosedException e) {

        }


    }

    /**
     * Get cache data for api
     */
    private StringResult readApiCache(String url, net.sqlcipher.Cursor cursor) {
        // Only the first row is read; its URL is compared to the requested one ignoring case, and
        // a mismatch or empty result returns null as a miss.
        if (cursor.moveToFirst() && url.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_API_URL)))) {
            return new StringResult(
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_API_URL)),
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_API_VERSION)),
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_API_DATA))
            );
        } else {
            return null;
        }
    }

}
