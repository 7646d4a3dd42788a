/*
 * Keeps one row in event_records for each event marked handled and answers whether a (target,
 * event id) pair has a row. The pair is the table's primary key, so a target holds at most one
 * record per event.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;

/** The events already handled, by target (a group, or 0) and event id, so none is handled twice. */
public final class SyncRecordStore {
    private static final SyncRecordStore INSTANCE = new SyncRecordStore();

    public static SyncRecordStore getInstance() {
        return INSTANCE;
    }

    public boolean hasRecord(long target, long eventId) {
        Cursor cursor = DbOperator.query("event_records", null, "target=? AND event_id=?",
                new String[]{String.valueOf(target), String.valueOf(eventId)}, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // Any matching row counts. A null cursor answers false, as if the event were new.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void saveRecord(long target, long eventId, long time) {
        ContentValues values = new ContentValues();
        values.put("target", target);
        values.put("event_id", eventId);
        values.put("time", time);
        // Saving a pair that already has a row collides with the (target, event_id) primary key.
        DbOperator.insert("event_records", values);
    }
}
