/*
 * Static wrappers around the shared Database from DatabaseManager, covering raw SQL, queries,
 * inserts, updates, deletes and transactions, each in a blocking form and most in a Task-returning
 * form. Every operation first asks ConfigCheck.check with a label, most of them built from a
 * prefix plus the table name, and returns a fixed fallback instead of running when the check
 * fails. A JMessageException from getting or using the database is swallowed and turned into the
 * same fallback, so callers cannot tell a rejected call from a failed one. executeInTransaction
 * runs a Transaction callback between begin and end calls, and executeInTransactionAsync runs it
 * on Database.transactionExecutor and then hops to Database.callbackExecutor.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.userdb.core.Database;
import cn.jpush.im.android.userdb.core.DatabaseManager;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.Logger;

import java.util.concurrent.Callable;

public final class DbOperator {
    /**
     * Log tags, messages and check-label prefixes, filled once by the static block at the end of
     * the class and indexed by position in the methods.
     */
    private static final String[] strings;

    /**
     * The callback gets the same Database the transaction was begun on; throwing JMessageException
     * makes the whole transaction skip being marked successful.
     */
    public interface Transaction<T> {
        T execInTransaction(Database database) throws JMessageException;
    }

    /**
     * No result is returned, so a failed check or a JMessageException leaves no trace for the
     * caller.
     */
    protected static void execSql(String sql) {
        if (ConfigCheck.check(strings[0])) {
            try {
                DatabaseManager.getInstance(ImContext.context).getDatabase().execSQL(sql);
            } catch (JMessageException e) {
            }
        }
    }

    /**
     * The database's async delete is chained after an already-completed Task; a rejected check or
     * a JMessageException from getDatabase gives a Task already holding false.
     */
    protected static Task<Boolean> deleteAsync(String table, String whereClause, String[] whereArgs) {
        Boolean fallback = Boolean.valueOf(false);
        if (!ConfigCheck.check(new StringBuilder(strings[1]).append(table).toString())) {
            return Task.forResult(fallback);
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().deleteAsync(Task.forResult(null), table, whereClause, whereArgs);
        } catch (JMessageException e) {
            return Task.forResult(fallback);
        }
    }

    /**
     * Returns null rather than an empty Cursor when the check fails or the database throws, so
     * callers must test for null before iterating.
     */
    protected static Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        Cursor cursor = null;
        if (!ConfigCheck.check(new StringBuilder(strings[14]).append(table).toString())) {
            return cursor;
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().query(table, columns, selection, selectionArgs, groupBy, orderBy);
        } catch (JMessageException e) {
            return cursor;
        }
    }

    /**
     * The fallback row id is 0; a rejected check and a JMessageException both give a Task already
     * holding 0.
     */
    protected static Task<Long> insertAsync(String table, ContentValues values) {
        Long fallback = Long.valueOf(0);
        if (!ConfigCheck.check(new StringBuilder(strings[5]).append(table).toString())) {
            return Task.forResult(fallback);
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().insertAsync(Task.forResult(null), table, values);
        } catch (JMessageException e) {
            return Task.forResult(fallback);
        }
    }

    /**
     * The check label is a fixed string, not tied to a table, because raw SQL names no single
     * table; rawQueryAsync uses the same label.
     */
    protected static Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        if (!ConfigCheck.check(strings[2])) {
            return cursor;
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().rawQuery(sql, selectionArgs);
        } catch (JMessageException e) {
            return cursor;
        }
    }

    /**
     * Returns 0 on a rejected check or a JMessageException; any other value comes straight from
     * Database.insert.
     */
    protected static long insert(String table, ContentValues values) {
        long rowId = 0;
        if (!ConfigCheck.check(new StringBuilder(strings[3]).append(table).toString())) {
            return rowId;
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().insert(table, values);
        } catch (JMessageException e) {
            return rowId;
        }
    }

    /**
     * The only public single-row helper besides the transaction methods; false means the check
     * failed, the database threw, or Database.update itself returned false.
     */
    public static boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!ConfigCheck.check(new StringBuilder(strings[15]).append(table).toString())) {
            return false;
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().update(table, values, whereClause, whereArgs);
        } catch (JMessageException e) {
            return false;
        }
    }

    /**
     * Uses the same label prefix as deleteAsync, so a single check decision covers both the
     * blocking and async delete of a table.
     */
    protected static boolean delete(String table, String whereClause, String[] whereArgs) {
        if (!ConfigCheck.check(new StringBuilder(strings[1]).append(table).toString())) {
            return false;
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().delete(table, whereClause, whereArgs);
        } catch (JMessageException e) {
            return false;
        }
    }

    /**
     * Returns null when the check fails, when getDatabase throws, or when the callback throws
     * JMessageException; otherwise the callback's result.
     */
    public static <T> T executeInTransaction(Transaction<T> transaction) {
        if (!ConfigCheck.check(strings[11])) {
            return null;
        }
        Database database = null;
        T result = null;
        try {
            database = DatabaseManager.getInstance(ImContext.context).getDatabase();
            // Each stage logs the thread name and the database's transaction info, so nested or
            // concurrent transactions can be traced in the debug log.
            Logger.debug(strings[10], new StringBuilder(strings[6]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getTransactionInfo()).toString());
            database.beginTransaction();
            Logger.debug(strings[10], new StringBuilder(strings[13]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getTransactionInfo()).toString());
            result = transaction.execInTransaction(database);
            Logger.debug(strings[10], new StringBuilder(strings[9]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getTransactionInfo()).toString());
            // Reached only when the callback returned without throwing, so a JMessageException
            // leaves the transaction unmarked before endTransaction.
            database.setTransactionSuccessful();
        } catch (JMessageException e) {
            // Only JMessageException is caught; a RuntimeException from the callback still runs
            // the finally block and then propagates to the caller.
            Logger.debug(strings[10], new StringBuilder(strings[12]).append(e.getMessage()).toString());
        } finally {
            // database stays null when getDatabase threw, so endTransaction is called only for a
            // transaction that beginTransaction could have started.
            if (database != null) {
                Logger.debug(strings[10], new StringBuilder(strings[7]).append(Thread.currentThread().getName()).append(strings[8]).append(database.getTransactionInfo()).toString());
                database.endTransaction();
            }
        }
        return result;
    }

    /**
     * The blocking transaction runs on Database.transactionExecutor; the continuation then runs on
     * Database.callbackExecutor, so the returned Task completes only after that second hop.
     */
    public static <T> Task<T> executeInTransactionAsync(Transaction<T> transaction) {
        return Task.call(new Callable<T>() {
            // Holds a log message prefix and a tag for call(), filled by this anonymous class's
            // own static block.
            private static final String[] strings;

            // Decodes the obfuscated string table.
            static {
                // Same scheme as the outer tables with a different five-key cycle: state -1 fills
                // slot 0, the next pass fills slot 1, publishes the array and stops.
                String[] decoded = new String[2];
                String encoded = "";
                int state = -1;
                int slot = 0;
                decode:
                while (true) {
                    char[] chars = encoded.toCharArray();
                    int length = chars.length;
                    int pos;
                    int pending;
                    if (length <= 1) {
                        pos = 0;
                        pending = length;
                    } else {
                        pos = 0;
                        pending = 0;
                    }
                    while (true) {
                        if (pending != 0) {
                            int keyIndex = pos;
                            while (true) {
                                char ch = chars[pos];
                                int key;
                                switch (keyIndex % 5) {
                                    case 0:
                                        key = 94;
                                        break;
                                    case 1:
                                        key = 47;
                                        break;
                                    case 2:
                                        key = 61;
                                        break;
                                    case 3:
                                        key = 72;
                                        break;
                                    default:
                                        key = 30;
                                        break;
                                }
                                chars[pos] = (char) (ch ^ key);
                                keyIndex++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = keyIndex;
                            pending = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String value = new String(chars).intern();
                            if (state != 0) {
                                decoded[slot] = value;
                                encoded = "";
                                state = 0;
                                slot = 1;
                                break;
                            }
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        }
                        pending = 1;
                    }
                }
            }

            @Override
            public final T call() {
                // Logs the worker thread's name before delegating, which shows that the
                // transaction left the caller's thread.
                Logger.verbose(strings[1], new StringBuilder(strings[0]).append(Thread.currentThread().getName()).toString());
                return DbOperator.executeInTransaction(transaction);
            }
        }, Database.transactionExecutor).continueWithTask(new Continuation() {
            // Passes the finished task through on the second executor.
            @Override
            public final Object then(Task task) throws Exception {
                // Returning the predecessor makes the outer Task finish with the transaction's
                // result or error unchanged.
                return task;
            }
        }, Database.callbackExecutor);
    }

    /**
     * Fallbacks are Tasks already holding null, so a continuation has to check for a null Cursor.
     */
    protected static Task<Cursor> rawQueryAsync(String sql, String[] selectionArgs) {
        if (!ConfigCheck.check(strings[2])) {
            return Task.forResult(null);
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().rawQueryAsync(Task.forResult(null), sql, selectionArgs);
        } catch (JMessageException e) {
            return Task.forResult(null);
        }
    }

    /**
     * Same pattern as deleteAsync: a Task already holding false on a rejected check or a
     * JMessageException from getDatabase, otherwise the database's async update result.
     */
    protected static Task<Boolean> updateAsync(String table, ContentValues values, String whereClause, String[] whereArgs) {
        Boolean fallback = Boolean.valueOf(false);
        if (!ConfigCheck.check(new StringBuilder(strings[4]).append(table).toString())) {
            return Task.forResult(fallback);
        }
        try {
            return DatabaseManager.getInstance(ImContext.context).getDatabase().updateAsync(Task.forResult(null), table, values, whereClause, whereArgs);
        } catch (JMessageException e) {
            return Task.forResult(fallback);
        }
    }

    // Decodes the obfuscated string table.
    static {
        // Each pass XORs the current input char by char with one of five keys chosen by position
        // modulo 5 and interns it into the current slot.
        String[] decoded = new String[16];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = length;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 19;
                                break;
                            case 1:
                                key = 25;
                                break;
                            case 2:
                                key = 13;
                                break;
                            case 3:
                                key = 84;
                                break;
                            default:
                                key = 112;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // State -1 fills slot 0 and each state n fills slot n + 1, up to state 14,
                    // which fills slot 15 and publishes the array, so all sixteen slots are set in
                    // order.
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            continue decode;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            continue decode;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            continue decode;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            continue decode;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            state = 5;
                            slot = 6;
                            continue decode;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            state = 6;
                            slot = 7;
                            continue decode;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            state = 7;
                            slot = 8;
                            continue decode;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            state = 8;
                            slot = 9;
                            continue decode;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            state = 9;
                            slot = 10;
                            continue decode;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            state = 10;
                            slot = 11;
                            continue decode;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            state = 11;
                            slot = 12;
                            continue decode;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            state = 12;
                            slot = 13;
                            continue decode;
                        case 12:
                            decoded[slot] = value;
                            encoded = "";
                            state = 13;
                            slot = 14;
                            continue decode;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            encoded = "";
                            state = 14;
                            continue decode;
                        case 14:
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            continue decode;
                    }
                }
                pending = 1;
            }
        }
    }
}
