/*
 * Reads and writes the groups and group_members tables through DbOperator. A full group from the
 * server replaces its stored row and all its member rows, and then makes a cached group
 * conversation drop its target info. Other methods change single columns of a group or of chosen
 * members. Groups are read back as InternalGroupInfo, with members ordered by join time.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import cn.jpush.im.android.conversation.InternalGroupInfo;
import cn.jpush.im.android.conversation.GroupMember;
import cn.jpush.im.android.e.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The groups the user knows and their members. */
public final class GroupMemberStore {
    private static final GroupMemberStore INSTANCE = new GroupMemberStore();

    public static GroupMemberStore getInstance() {
        return INSTANCE;
    }

    /** The stored group with its members, or null. */
    public InternalGroupInfo getGroupInfo(long gid) {
        String[] args = {String.valueOf(gid)};
        // A null cursor is treated like a missing group.
        Cursor cursor = DbOperator.query("groups", null, "gid=?", args, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, so the groups table must have name, owner and no_disturb.
            // The member list comes from a second query while this cursor is still open.
            return new InternalGroupInfo(gid, cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getLong(cursor.getColumnIndex("owner")),
                    cursor.getInt(cursor.getColumnIndex("no_disturb")), memberUids(gid));
        } finally {
            // The finally closes the cursor on every return, including the early null for an empty
            // result.
            cursor.close();
        }
    }

    private List<Long> memberUids(long gid) {
        List<Long> uids = new ArrayList<Long>();
        // Only uid is selected and rows are sorted by join_time, so getLong(0) reads the uid and
        // the list starts with the earliest joiner.
        Cursor cursor = DbOperator.query("group_members", new String[]{"uid"}, "gid=?",
                new String[]{String.valueOf(gid)}, null, "join_time");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    uids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return uids;
    }

    /** Stores a group as the server gave it, members included. */
    public void saveGroup(InternalGroupInfo group) {
        ContentValues values = new ContentValues();
        values.put("gid", group.getGroupID());
        values.put("name", group.getGroupName());
        values.put("owner", group.getOwnerUid());
        values.put("no_disturb", group.getNoDisturb());
        // Delete then insert replaces the row even when the gid exists, since gid is the primary
        // key. The new row carries no blocked value, so blocked goes back to its default 0.
        DbOperator.delete("groups", "gid=?", new String[]{String.valueOf(group.getGroupID())});
        DbOperator.insert("groups", values);
        // All old members are removed first, so members who left do not remain. Nickname, type and
        // silence are not written, so they take the table defaults: null, 0 and 0.
        DbOperator.delete("group_members", "gid=?", new String[]{String.valueOf(group.getGroupID())});
        for (Long uid : group.getMemberList()) {
            addMember(group.getGroupID(), new GroupMember(uid, 0));
        }
        // Runs after the rows are written. Conversations that are not cached are not affected.
        ConversationManager.getInstance().updateGroupInfo(group.getGroupID());
    }

    public void addMembers(long gid, Map<Long, GroupMember> members) {
        // Adds rows without removing any; a uid already stored for this group collides with the
        // (gid, uid) primary key.
        for (GroupMember member : members.values()) {
            addMember(gid, member);
        }
    }

    private void addMember(long gid, GroupMember member) {
        ContentValues values = new ContentValues();
        values.put("gid", gid);
        values.put("uid", member.uid);
        values.put("join_time", member.joinTime);
        DbOperator.insert("group_members", values);
    }

    public void removeMembers(long gid, List<Long> uids) {
        // The uids go into an IN clause built by JsonUtil.toInClause, and gid is the only bound
        // argument.
        DbOperator.delete("group_members", "gid=? AND " + JsonUtil.toInClause("uid", uids),
                new String[]{String.valueOf(gid)});
    }

    /** Replaces the members kept for a group. */
    public void updateMembers(long gid, Map<?, ?> members) {
        // Delete then insert, like saveGroup, but it leaves the groups row and conversations
        // alone. Every value must be a GroupMember, or the cast throws ClassCastException.
        DbOperator.delete("group_members", "gid=?", new String[]{String.valueOf(gid)});
        for (Object member : members.values()) {
            addMember(gid, (GroupMember) member);
        }
    }

    public void updateGroup(long gid, ContentValues values) {
        DbOperator.update("groups", values, "gid=?", new String[]{String.valueOf(gid)});
    }

    /** Sets columns of a group; no values means the group is gone (dissolved) and is removed. */
    public void updateGroup(long gid, Map<?, ?> values) {
        String[] args = {String.valueOf(gid)};
        // Members are deleted first, then the group row; no cached conversation is told.
        if (values == null) {
            DbOperator.delete("group_members", "gid=?", args);
            DbOperator.delete("groups", "gid=?", args);
            return;
        }
        ContentValues columns = new ContentValues();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // Every key and value becomes a string, so an owner of 42 is stored as "42"; SQLite's
            // column affinity turns it back into an integer in an INTEGER column.
            columns.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        // Updates only where gid matches; with no such row, nothing changes.
        updateGroup(gid, columns);
    }

    public void updateGroupOwner(long gid, long ownerUid) {
        ContentValues values = new ContentValues();
        values.put("owner", ownerUid);
        updateGroup(gid, values);
    }

    public void updateMemberNickname(long gid, long uid, String nickname) {
        ContentValues values = new ContentValues();
        values.put("nickname", nickname);
        DbOperator.update("group_members", values, "gid=? AND uid=?",
                new String[]{String.valueOf(gid), String.valueOf(uid)});
    }

    public void updateMembersSilence(long gid, List<Long> uids, boolean silence) {
        ContentValues values = new ContentValues();
        // silence is stored as 1 or 0.
        values.put("silence", silence ? 1 : 0);
        updateMembers(gid, uids, values);
    }

    public void updateMembersType(long gid, List<Long> uids, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        updateMembers(gid, uids, values);
    }

    private void updateMembers(long gid, Collection<Long> uids, ContentValues values) {
        // An empty uid list writes nothing.
        if (!uids.isEmpty()) {
            DbOperator.update("group_members", values, "gid=? AND " + JsonUtil.toInClause("uid", uids),
                    new String[]{String.valueOf(gid)});
        }
    }
}
