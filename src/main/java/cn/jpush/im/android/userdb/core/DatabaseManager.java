/*
 * Hands out one Database at a time, opened on a file named after the logged-in uid, and replaces
 * it whenever the uid changes. getInstance keeps a singleton tied to the application context.
 * getDatabase and close are synchronized on it, so opening, swapping and closing do not overlap.
 * The group, member and handled-event tables are created the first time each file is opened.
 */
package cn.jpush.im.android.userdb.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.exceptions.JMessageException;

/** Opens the database of the user who is logged in; each user has a database of their own. */
public final class DatabaseManager {
    private static DatabaseManager instance;
    private final Context context;
    private long openUid;
    private Database database;

    private DatabaseManager(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        // The stored context is the application context, so any component of the same app gets the
        // same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Closes the database of the user who logged out. */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized Database getDatabase() throws JMessageException {
        long uid = UserSession.getMyUid();
        // A uid of 0 counts as no login, and no file is opened.
        if (uid == 0) {
            throw new JMessageException("no user logged in");
        }
        // For example, with user 1001 and then user 1002, the first call opens im_1001.db. The
        // second closes it and opens im_1002.db, and a repeat call for 1002 returns the same
        // object.
        if (database == null || openUid != uid) {
            if (database != null) {
                database.close();
            }
            // getWritableDatabase creates the file and runs onCreate when it does not exist; if
            // the file cannot be opened it throws, and that is not caught here.
            database = new Database(new Schema(context, "im_" + uid + ".db").getWritableDatabase());
            openUid = uid;
        }
        return database;
    }

    private static final class Schema extends SQLiteOpenHelper {
        Schema(Context context, String name) {
            // Version 1 with no cursor factory. Since the version stays 1, onUpgrade is not called
            // for files created here.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Primary keys are gid for groups, (gid, uid) for members and (target, event_id) for
            // event records; no_disturb, blocked, type and silence default to 0.
            db.execSQL("CREATE TABLE groups (gid INTEGER PRIMARY KEY, name TEXT, owner INTEGER,"
                    + " no_disturb INTEGER DEFAULT 0, blocked INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE group_members (gid INTEGER, uid INTEGER, nickname TEXT, type INTEGER DEFAULT 0,"
                    + " silence INTEGER DEFAULT 0, join_time INTEGER, PRIMARY KEY (gid, uid))");
            db.execSQL("CREATE TABLE event_records (target INTEGER, event_id INTEGER, time INTEGER,"
                    + " PRIMARY KEY (target, event_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
