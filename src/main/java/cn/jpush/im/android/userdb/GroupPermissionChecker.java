package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.e.JsonUtil;

import java.util.Collection;

/** The flags kept on each group (no-disturb, blocked), by column. */
public final class GroupPermissionChecker {
    /** A group's flag, 0 when the group or the column is not there. */
    public static int getIntValue(long gid, String column) {
        // The column name goes into the query as given, so it must name a column of groups.
        Cursor cursor = DbOperator.query("groups", new String[]{column}, "gid=?",
                new String[]{String.valueOf(gid)}, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // A missing group reads as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static void updateFlags(Collection<Long> gids, ContentValues values) {
        if (!gids.isEmpty()) {
            // The ids go into the clause text, so no arguments are bound. An empty collection
            // updates nothing.
            DbOperator.update("groups", values, JsonUtil.toInClause("gid", gids), null);
        }
    }
}
