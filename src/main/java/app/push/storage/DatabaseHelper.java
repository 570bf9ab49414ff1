/*
 * Opens the push database file through SQLCipher's SQLiteOpenHelper, keeping one shared helper
 * built on the application context. onCreate builds the current version-3 schema directly:
 * push_noti for received notifications and api_cache for cached API responses. onUpgrade brings
 * older files forward through version cases without break, so every step after the old version
 * runs in order. Both tables live in the same file, so deleteDatabase removes the data of both at
 * once.
 */
package app.push.storage;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Database for PUSH
 */
public class DatabaseHelper   extends SQLiteOpenHelper {

    /**
     * Application context from getInstance, used only to delete the database file.
     */
    private Context context;
    public static final String DATABASE_NAME = "cafe24plus.db";

    public final static String PUSH_TABLE_NAME = "push_noti";
    public static final String COLUMN_SHOP_NO = "shop_no";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENTS = "contents";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_REG_DATE = "reg_date";
    public static final String COLUMN_PUSH_NO = "push_no";
    public static final String COLUMN_MEMBER_GROUP = "member_group";

    public final static String API_CACHE_TABLE_NAME = "api_cache";
    public static final String COLUMN_API_URL = "url";
    public static final String COLUMN_API_VERSION = "version";
    public static final String COLUMN_API_DATA = "resultdata";

    /**
     * Raising this makes SQLCipher call onUpgrade on existing files, so the switch there needs a
     * matching case.
     */
    private static final int DATABASE_VERSION = 3;
    private static DatabaseHelper instance;

    /**
     * Lazily creates the one helper; passing getApplicationContext keeps it from holding an
     * Activity for the life of the process.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * Runs only for a file with no schema yet, so it builds the full latest schema itself and
     * onUpgrade is not applied afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Database creation sql statement
        String databaseCreate = "create table " + PUSH_TABLE_NAME
                + "("
                + COLUMN_SHOP_NO + " INTEGER NOT NULL, " // * c shop_no: 샵넘버
                + COLUMN_USER_ID + " VARCHAR(50), " // * c user_id: 사용자아이디
                + COLUMN_TYPE + " VARCHAR(50) NOT NULL, " // * c type: 타입
                + COLUMN_CONTENTS + " TEXT NOT NULL, " // * c contents: json형태 데이터
                + COLUMN_IS_READ + " BOOL NOT NULL DEFAULT 0, " // * c is_read: 읽었는지 여부
                + COLUMN_REG_DATE + " DATETIME NOT NULL DEFAULT current_timestamp, " // * i reg_date: 등록 시간
                + COLUMN_PUSH_NO + " VARCHAR(50), " // * i push_no: push 고유번호
                + COLUMN_MEMBER_GROUP + " VARCHAR(50)" // * i member_group: 회원 그룹
                + ");";

        database.execSQL(databaseCreate);

        // api_cache has no key or unique constraint; PushStorage.saveApiCache avoids duplicate
        // (url, version) rows by updating when a match exists.
        databaseCreate = "create table " + API_CACHE_TABLE_NAME
                + "("
                + COLUMN_API_URL + " TEXT NOT NULL, " // * c url: 서버 url
                + COLUMN_API_VERSION + " VARCHAR(50), " // * c version: 서버 버전
                + COLUMN_API_DATA + " TEXT NOT NULL" // * i data: json형태 데이터
                + ");";

        database.execSQL(databaseCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        // The cases have no break: a version-1 file gets the two push columns and then the
        // api_cache table, a version-2 file only the table, and version 3 matches no case so
        // nothing runs.
        switch (oldVersion) {
            case 1:
                database.execSQL("ALTER TABLE " + PUSH_TABLE_NAME + " ADD COLUMN " + COLUMN_PUSH_NO + " VARCHAR(50);");
                database.execSQL("ALTER TABLE " + PUSH_TABLE_NAME + " ADD COLUMN " + COLUMN_MEMBER_GROUP + " VARCHAR(50);");
            case 2:
                // Any failure creating api_cache, such as the table already existing, is swallowed
                // so the upgrade still completes.
                try {
                    String databaseCreate = "create table " + API_CACHE_TABLE_NAME
                            + "("
                            + COLUMN_API_URL + " TEXT NOT NULL, " // * c url: 서버 url
                            + COLUMN_API_VERSION + " VARCHAR(50), " // * c version: 서버 버전
                            + COLUMN_API_DATA + " TEXT NOT NULL" // * i data: json형태 데이터
                            + ");";
                    database.execSQL(databaseCreate);
                } catch (Exception e) {

                }
        }
    }

    /**
     * Delete sqlite db file
     */
    public void deleteDatabase() {
        // Deletes the file by name through Context, which removes stored notifications and cached
        // API data together.
        context.deleteDatabase(DATABASE_NAME);
    }
}
