/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native code only runs on Android.
 * Only the members this app calls; the work goes to android.database.sqlite. No encryption:
 * passwords are accepted and ignored.
 */
package net.sqlcipher.database;

public class DatabaseObjectNotClosedException extends RuntimeException {
}
