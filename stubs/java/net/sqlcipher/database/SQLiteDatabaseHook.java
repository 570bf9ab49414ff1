/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native code only runs on Android.
 * Only the members this app calls; the work goes to android.database.sqlite. No encryption:
 * passwords are accepted and ignored.
 */
package net.sqlcipher.database;

/**
 * Called around keying a database opened with openOrCreateDatabase.
 */
public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
