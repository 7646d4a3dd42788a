package cn.jpush.im.android.userdb.sql;

public final class TableSql {
    /** The table that holds one conversation's messages. */
    public static String createTable(String tableName) {
        // The name is double-quoted so it is read as an identifier even when it is not a plain
        // word.
        return "CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (server_msg_id INTEGER PRIMARY KEY,"
                + " create_time INTEGER, json TEXT)";
    }
}
