/*
 * Wraps an open SQLiteDatabase so each statement returns its result or logs and throws a
 * JMessageException with the failure message. The async forms chain a statement after a given Task
 * and run it on one shared thread, so those statements never run in parallel. There, a failure is
 * logged and turned into a fallback value instead of thrown. Transactions pass straight to SQLite
 * and belong to the thread that began them.
 */
package cn.jpush.im.android.userdb.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The logged-in user's SQLite database; a statement that fails is reported as a JMessageException. */
public final class Database {
    /**
     * Static, so every Database instance shares this one thread for all async statements.
     */
    public static final Executor transactionExecutor = Executors.newSingleThreadExecutor();
    public static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    private final SQLiteDatabase db;

    /**
     * Package-private, so only code in this package, such as DatabaseManager, creates one.
     */
    Database(SQLiteDatabase db) {
        this.db = db;
    }

    void close() {
        db.close();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String orderBy) throws JMessageException {
        try {
            // The having clause is always null. The caller owns the returned cursor and must close
            // it.
            return db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) throws JMessageException {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    public long insert(String table, ContentValues values) throws JMessageException {
        try {
            // insertOrThrow throws on a failed row, such as a primary key clash, instead of
            // returning -1, so the failure becomes a JMessageException here.
            return db.insertOrThrow(table, null, values);
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs)
            throws JMessageException {
        try {
            // True only when at least one row changed; a where clause that matches nothing gives
            // false without an error.
            return db.update(table, values, whereClause, whereArgs) > 0;
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) throws JMessageException {
        try {
            return db.delete(table, whereClause, whereArgs) > 0;
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    public void execSQL(String sql) throws JMessageException {
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw failed(e);
        }
    }

    /**
     * No fallback is given, so a failed query yields a null cursor.
     */
    public Task<Cursor> rawQueryAsync(Task<?> after, final String sql, final String[] selectionArgs) {
        return later(after, new Callable<Cursor>() {
            @Override
            public Cursor call() throws JMessageException {
                return rawQuery(sql, selectionArgs);
            }
        }, null);
    }

    /**
     * A failed insert yields 0L.
     */
    public Task<Long> insertAsync(Task<?> after, final String table, final ContentValues values) {
        return later(after, new Callable<Long>() {
            @Override
            public Long call() throws JMessageException {
                return insert(table, values);
            }
        }, 0L);
    }

    public Task<Boolean> updateAsync(Task<?> after, final String table, final ContentValues values,
            final String whereClause, final String[] whereArgs) {
        // A failed update yields false, the same as an update that matched no row.
        return later(after, new Callable<Boolean>() {
            @Override
            public Boolean call() throws JMessageException {
                return update(table, values, whereClause, whereArgs);
            }
        }, false);
    }

    public Task<Boolean> deleteAsync(Task<?> after, final String table, final String whereClause,
            final String[] whereArgs) {
        return later(after, new Callable<Boolean>() {
            @Override
            public Boolean call() throws JMessageException {
                return delete(table, whereClause, whereArgs);
            }
        }, false);
    }

    /**
     * Not wrapped, so SQLite's own exceptions pass through. Statements queued on
     * transactionExecutor run on another thread and are not part of this thread's transaction.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * The file path, with " in transaction" added while the current thread has a transaction open.
     */
    public String getTransactionInfo() {
        return db.getPath() + (db.inTransaction() ? " in transaction" : "");
    }

    // runs after the given task on the transaction thread; a failed statement gives the fallback
    @SuppressWarnings("unchecked")
    private static <R> Task<R> later(Task<?> after, final Callable<R> statement, final R fallback) {
        // The cast lets a Task of any result type come first. The continuation never reads that
        // task, so its outcome does not change what the statement does.
        return ((Task<Object>) after).continueWith(new Continuation<Object, R>() {
            @Override
            public R then(Task<Object> task) {
                try {
                    return statement.call();
                } catch (Exception e) {
                    // Any exception, not only JMessageException, is logged and replaced by the
                    // fallback, so the caller sees the failure only as that value.
                    Logger.warn("Database", e.getMessage());
                    return fallback;
                }
            }
        }, transactionExecutor);
    }

    private static JMessageException failed(RuntimeException e) {
        // Only the message is passed on; the RuntimeException itself is not given to the new
        // exception.
        Logger.warn("Database", e.getMessage());
        return new JMessageException(e.getMessage());
    }
}
