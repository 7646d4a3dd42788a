/*
 * Maps chat conversations between in-memory objects and rows of one database table reached through
 * DbOperator. Rows are found by conversation type and target id, plus the target app key for
 * single chats only. buildWhereClause and buildWhereArgs apply the same type test, so they are
 * used as a pair to keep columns and values aligned. Reading goes from a cursor through
 * conversationFromCursor, which rebuilds the object and then calls fillConversationInfo to derive
 * the title and avatar from cached user or group info. Updates either return a Task
 * (updateConversation and its wrappers) or block (updateValues), and createConversation holds LOCK
 * while it looks up or builds a conversation and starts saving its row.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.InternalGroupInfo;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.userdb.sql.TableSql;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.utils.ConversationFiles;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationDb {

    /**
     * Every table name, column key, selection and log text in this class is read from this array
     * by a fixed index, so changing the order or length of the encoded array shifts every lookup.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        // Filled position by position so decoded[i] always corresponds to encoded[i]; STRINGS is
        // assigned only after the whole loop has finished.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        STRINGS = decoded;
    }

    /**
     * Guards the look-up-and-build block in createConversation, which is the only place this lock
     * is taken.
     */
    private static final Object LOCK = new Object();

    // XORs each character with a key that repeats every five positions
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the input string itself is unchanged. For example,
        // the character at index 7 is combined with keyAt(2), because 7 % 5 is 2.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index % 5));
            index++;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 3 have their own cases; every other input falls to the default branch, which
     * decode reaches only with position 4 because it always passes index % 5.
     */
    private static int keyAt(int position) {
        switch (position) {
            case 0:
                return 43;
            case 1:
                return 14;
            case 2:
                return 93;
            case 3:
                return 50;
            default:
                return 58;
        }
    }

    /**
     * Builds the full row for a conversation for both save paths in createConversation. The avatar
     * column is omitted unless the avatar file exists on disk, and latest-message text is kept
     * only for text messages, with an empty string for any other content type. Without a latest
     * message the row records text as the content type and uses the conversation's own last
     * message date instead of a message create time.
     */
    private static ContentValues toContentValues(ConversationImpl conversation) {
        ContentValues values = new ContentValues();
        String avatarPath = null;

        values.put(STRINGS[25], conversation.getId());
        values.put(STRINGS[5], conversation.getType().toString());
        values.put(STRINGS[7], conversation.getTargetId());
        values.put(STRINGS[3], conversation.getUnReadMsgCnt());
        values.put(STRINGS[29], conversation.getOwnerName());
        values.put(STRINGS[28], conversation.getTitle());
        values.put(STRINGS[6], conversation.getTargetAppKey());
        values.put(STRINGS[21], conversation.getReadMarkerId());
        values.put(STRINGS[23], conversation.getExtra());
        File avatar = conversation.getAvatarFile();

        if (avatar != null && avatar.exists()) {
            avatarPath = avatar.getAbsolutePath();
            values.put(STRINGS[0], avatarPath);
        }

        // The cast requires the latest message to be an InternalMessage; any other Message
        // implementation throws ClassCastException here.
        InternalMessage latestMessage = (InternalMessage) conversation.getLatestMessage();
        if (latestMessage != null) {
            values.put(STRINGS[24], latestMessage.getContentType().toString());
            if (latestMessage.getContentType().compareTo(ContentType.text) == 0) {
                TextContent textContent = (TextContent) latestMessage.getContent();
                values.put(STRINGS[22], textContent.getText());
            } else
                values.put(STRINGS[22], "");

            values.put(STRINGS[26], latestMessage.getCreateTime());
        } else {
            values.put(STRINGS[24], ContentType.text.toString());
            values.put(STRINGS[22], "");
            values.put(STRINGS[26], conversation.getLastMsgDate());
        }

        return values;
    }

    // group and chatroom conversations are matched without the target app key
    private static String buildWhereClause(ConversationType type) {
        String whereClause;
        // The column order, type then target id then app key, matches the value order produced by
        // buildWhereArgs for the same type.
        if (ConversationType.group == type || ConversationType.chatroom == type) {
            whereClause = JsonUtil.toWhereClause(new String[] {STRINGS[5], STRINGS[7]});
        } else {
            whereClause = JsonUtil.toWhereClause(new String[] {STRINGS[5], STRINGS[7], STRINGS[6]});
        }
        return whereClause;
    }

    /**
     * Uses the same type test as buildWhereClause, so both arrays always have the same length. For
     * a group with target id 123 the result is {type.toString(), "123"} and targetAppKey is
     * ignored; for a single chat the key is appended as a third value, even when it is null.
     */
    private static String[] buildWhereArgs(ConversationType type, String targetId,
            String targetAppKey) {
        String[] whereArgs;
        if (ConversationType.group == type || ConversationType.chatroom == type) {
            whereArgs = new String[] {
                    type.toString(), targetId
            };
        } else {
            whereArgs = new String[] {
                    type.toString(), targetId, targetAppKey
            };
        }
        return whereArgs;
    }

    /**
     * Returns the integer in the STRINGS[30] column of the last row read, or 0 when the cursor is
     * null or empty. The cursor is closed on every non-null path, including when reading throws,
     * so callers must not reuse it.
     */
    static int readCountResult(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[30]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        Logger.debug(STRINGS[10], STRINGS[31] + count);
        return count;
    }


    /**
     * Collects the STRINGS[29] value of each row in cursor order; a null or empty cursor yields an
     * empty list, and any non-null cursor is closed.
     */
    private static List<String> readOwnerNames(Cursor cursor) {
        List<String> stringList = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    String result = cursor.getString(cursor.getColumnIndex(STRINGS[29]));
                    stringList.add(result);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return stringList;
    }

    /**
     * Converts only the first row, since the loop exits after one pass. Returns null for a null or
     * empty cursor and always closes a non-null one.
     */
    private static ConversationImpl firstConversation(Cursor cursor) {
        ConversationImpl conv = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToFirst()) {
                    conv = conversationFromCursor(cursor);
                    break;
                }
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }
        return conv;
    }


    /**
     * Appends one conversation per row to the caller's list and returns that same list, so entries
     * already in it are kept. The unchecked cast relies on T accepting what conversationFromCursor
     * builds: a ConversationImpl or a ChatRoomConversation.
     */
    private static <T extends Conversation> List<T> readConversations(Cursor cursor, List<T> list) {

        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T t = (T) conversationFromCursor(cursor);
                    list.add(t);

                }
            } finally {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }
        return list;

    }


    /**
     * Rebuilds a conversation from the cursor's current row without moving the cursor. Only
     * chatroom rows have their stored title read; single and group titles are recomputed in
     * fillConversationInfo with a null custom title. The owner username is also recomputed from
     * target id and app key rather than read from the row.
     */
    private static ConversationImpl conversationFromCursor(Cursor cursor) {
        if (cursor == null)
            return null;

        ConversationImpl conv = null;
        String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[7]));
        ConversationType type = ConversationType.valueOf(
                cursor.getString(cursor.getColumnIndex(STRINGS[5])));
        String title = null;

        if (type == ConversationType.single || type == ConversationType.group) {
            conv = new ConversationImpl();

        } else if (type == ConversationType.chatroom) {
            conv = new ChatRoomConversation();
            title = cursor.getString(cursor.getColumnIndex(STRINGS[28]));
        }

        conv.setId(cursor.getString(cursor.getColumnIndex(STRINGS[25])));
        conv.setTargetId(targetId);
        conv.setType(type);
        conv.setLatestType(
                ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[24]))));
        conv.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[22])));
        conv.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[26])));
        conv.setUnReadMessageCnt(cursor.getInt(cursor.getColumnIndex(STRINGS[3])));
        conv.setOwnerName(cursor.getString(cursor.getColumnIndex(STRINGS[29])));
        conv.setExtra(cursor.getString(cursor.getColumnIndex(STRINGS[23])));
        String cvTargetAppKey = cursor.getString(cursor.getColumnIndex(STRINGS[6]));

        // Only single chats fall back to the app's default key; group and chatroom rows keep
        // whatever key was stored, even an empty one.
        if (TextUtils.isEmpty(cvTargetAppKey) && type == ConversationType.single) {
            cvTargetAppKey = JCoreInterface.getAppKey();
            conv.setTargetAppKey(JCoreInterface.getAppKey());
            // store the default app key for rows saved without one
            if (ConfigCheck.check(STRINGS[17])) {
                if (targetId != null) {
                    ContentValues values = new ContentValues();
                    values.put(STRINGS[6], JCoreInterface.getAppKey());

                    // The write-back matches on type and target id only, so every single-chat row
                    // for this target is given the default key, whatever key it held before.
                    String selection = JsonUtil.toWhereClause(new String[] {STRINGS[5], STRINGS[7]});

                    DbOperator.updateAsync(STRINGS[4], values, selection,
                            new String[] {type.toString(), targetId});

                } else {
                    Logger.warn(STRINGS[10], STRINGS[27]);
                    Task.forResult(false);

                }
            } else {
                Task.forResult(false);
            }

        } else {
            conv.setTargetAppKey(cvTargetAppKey);
        }

        fillConversationInfo(conv, title);
        // Example: target id "a" with app key "b" hashes "ab" to 97 * 31 + 98 = 3105, so the owner
        // username becomes STRINGS[19] followed by 3105.
        String str = hashKey(conv.getTargetId(), conv.getTargetAppKey());
        conv.setOwnerUsername(STRINGS[19] + str);
        conv.setReadMarkerId(cursor.getLong(cursor.getColumnIndex(STRINGS[21])));

        Logger.debug(STRINGS[10], STRINGS[18] + conv.getOwnerUsername());
        Logger.debug(STRINGS[10], STRINGS[20] + conv);

        return conv;
    }

    /**
     * Writes only the latest-message columns through updateConversation, so the same gate and row
     * matching apply. Unlike toContentValues, prompt messages keep their prompt text; other
     * non-text types store an empty string. When latestMessage is null, type and text are reset
     * but the stored date column is left as it was.
     */
    protected static Task<Boolean> updateLatestMessage(ConversationType type, String targetId,
            String targetAppKey, Message latestMessage) {
        ContentValues values = new ContentValues();
        if (latestMessage != null) {
            values.put(STRINGS[24], latestMessage.getContentType().toString());

            String text = "";
            if (ContentType.text == latestMessage.getContentType()) {
                TextContent content = (TextContent) latestMessage.getContent();
                text = content.getText();
            } else if (ContentType.prompt == latestMessage.getContentType()) {
                PromptContent content = (PromptContent) latestMessage.getContent();
                text = content.getPromptText();
            }
            values.put(STRINGS[22], text);
            values.put(STRINGS[26], latestMessage.getCreateTime());
        } else {
            values.put(STRINGS[24], ContentType.text.toString());
            values.put(STRINGS[22], "");
        }

        return updateConversation(type, targetId, targetAppKey, values);
    }


    /**
     * Returns the unread count of the matching row, or 0 when no row matches; if several rows
     * match, the last one read wins.
     */
    protected static int countUnread(ConversationType type, String targetId, String targetAppKey) {
        String selection = buildWhereClause(type);
        String[] selectionArgs = buildWhereArgs(type, targetId, targetAppKey);

        return ConversationDb.readUnreadCount(
                DbOperator.query(STRINGS[4], new String[] {}, selection, selectionArgs, null,
                        null));
    }


    /**
     * Blocking: returns the boolean from updateValues rather than a Task.
     */
    protected static boolean updateExtra(ConversationType type, String targetId,
            String targetAppKey, String extra) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[23], extra);
        return updateValues(type, targetId, targetAppKey, values);
    }

    /**
     * Blocking counterpart of updateConversation: returns false without touching the table when
     * the STRINGS[34] check fails or targetId is null; otherwise it updates the matching rows with
     * only the columns present in values.
     */
    protected static boolean updateValues(ConversationType type, String targetId,
            String targetAppKey, ContentValues values) {

        if (!ConfigCheck.check(STRINGS[34])) {
            return false;
        }
        if (targetId == null) {
            Logger.warn(STRINGS[10], STRINGS[32] + type + STRINGS[9] + targetId);
            return false;
        }
        String whereClause = buildWhereClause(type);
        Logger.debug(STRINGS[10], STRINGS[33] + values);
        String[] whereArgs = buildWhereArgs(type, targetId, targetAppKey);
        return DbOperator.update(STRINGS[4], values, whereClause, whereArgs);
    }

    /**
     * Same last-row pattern as readCountResult but for the unread column; 0 for a null or empty
     * cursor, and any non-null cursor is closed.
     */
    private static int readUnreadCount(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[3]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Sets the unread column to 0 without reading it first; resolves to false when the gate check
     * fails or targetId is null.
     */
    protected static Task<Boolean> clearUnreadCount(ConversationType type, String targetId,
            String targetAppKey) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[3], 0);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * Stores the given path as is; unlike toContentValues, no check is made that the file exists.
     */
    protected static Task<Boolean> updateAvatar(ConversationType type, String targetId,
            String targetAppKey, String avatarPath) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[0], avatarPath);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * conversationFromCursor reads this stored title back only for chatroom rows; single and group
     * titles are recomputed on load.
     */
    protected static Task<Boolean> updateTitle(ConversationType type, String targetId,
            String targetAppKey, String title) {
        ContentValues values = new ContentValues();
        values.put(STRINGS[28], title);
        return updateConversation(type, targetId, targetAppKey, values);
    }

    /**
     * A null type or target id gives an already completed false task. Otherwise the matching rows
     * are deleted asynchronously, and the file and the ConversationFiles entry are removed only
     * when the delete reports true and filePath is non-null. The continuation returns true
     * whatever the delete result was.
     */
    static Task<Boolean> deleteConversation(final ConversationType type, final String targetId,
            final String targetAppKey, final String filePath) {

        if (type == null || targetId == null) {
            Logger.warn(STRINGS[10], STRINGS[44] + type + STRINGS[9] + targetId + STRINGS[45] + targetAppKey);
            return Task.forResult(false);
        }
        String whereClause = buildWhereClause(type);
        String[] whereArgs = buildWhereArgs(type, targetId, targetAppKey);

        return DbOperator.deleteAsync(STRINGS[4], whereClause, whereArgs)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {

                        if (task.getResult()) {
                            if (filePath != null) {
                                FileHelper.delete(filePath);

                                ConversationFiles.remove(type, targetId, targetAppKey);
                            }
                        }
                        return true;
                    }
                });

    }

    /**
     * Shared asynchronous update behind the latest-message, unread, avatar and title setters.
     * Returns an already completed false task when the STRINGS[11] check fails or targetId is
     * null; a null targetAppKey is not rejected and, for single chats, is passed on as a where
     * value.
     */
    protected static Task<Boolean> updateConversation(ConversationType type, String targetId,
            String targetAppKey, ContentValues values) {
        if (!ConfigCheck.check(STRINGS[11])) {
            return Task.forResult(false);
        }
        if (targetId == null) {
            Logger.warn(STRINGS[10], STRINGS[8] + type + STRINGS[9] + targetId);
            return Task.forResult(false);
        }
        String whereClause = buildWhereClause(type);
        String[] whereArgs = buildWhereArgs(type, targetId, targetAppKey);
        return DbOperator.updateAsync(STRINGS[4], values, whereClause, whereArgs);
    }


    /**
     * Loads every row, ordered by STRINGS[16], the same ordering findConversation uses, and
     * appends the conversations to the given list.
     */
    protected static <T extends Conversation> List<T> loadAllConversations(List<T> list) {
        Cursor cursor = DbOperator.query(STRINGS[4], null, null, null, STRINGS[16], null);
        return ConversationDb.readConversations(cursor, list);
    }

    /**
     * Reads the owner name column of all rows, in the order the query returns them.
     */
    public static List<String> listOwnerNames() {
        Cursor cursor = DbOperator.query(STRINGS[4], new String[] {}, null, null, null, null);
        return ConversationDb.readOwnerNames(cursor);
    }

    /**
     * The SQL is STRINGS[1], with STRINGS[2] and the selection appended only when the selection is
     * non-empty. The count comes from readCountResult, so a query that returns no rows counts as
     * 0.
     */
    public static int countRows(String selection, String[] selectionArgs) {
        String sql = STRINGS[1];
        if (!TextUtils.isEmpty(selection)) {
            sql += STRINGS[2] + selection;
        }

        return ConversationDb.readCountResult(DbOperator.rawQuery(sql, selectionArgs));
    }

    /**
     * Joins username and app key and returns the absolute value of the String hash as decimal
     * text, so the same pair always gives the same key. A null argument is joined as the text
     * "null".
     */
    public static String hashKey(String username, String appkey) {

        Logger.debug(STRINGS[10], STRINGS[59] + username + STRINGS[58] + appkey);
        Logger.debug(STRINGS[10], STRINGS[60] + String.valueOf(Math.abs((username + appkey).hashCode())));
        return String.valueOf(Math.abs((username + appkey).hashCode()));
    }

    /**
     * Derives title and avatar path from the user and group caches, never from the table. A
     * non-empty customTitle wins for every type; otherwise each type has its own fallback chain
     * that can end in the target id. The avatar path is set only when the cached avatar file
     * exists, so any path already on conv is otherwise left as it was.
     */
    private static void fillConversationInfo(ConversationImpl conv, String customTitle) {
        ConversationType type = conv.getType();
        String targetId = conv.getTargetId();
        String targetAppKey = conv.getTargetAppKey();
        File avatar = null;

        // Single-chat title order: custom title, note name, nickname, then target id. Without
        // cached user info, only the custom title or the target id can be used.
        if (ConversationType.single == type) {
            UserInfo info = UserInfoCache
                    .getInstance()
                    .getUserInfoByAppKey(targetId, targetAppKey);

            if (info != null) {
                avatar = info.getAvatarFile();

                if (!TextUtils.isEmpty(customTitle)) {
                    Logger.debug(STRINGS[10], STRINGS[42] + customTitle);
                    conv.setTitle(customTitle);
                } else if (!TextUtils.isEmpty(info.getNotename())) {
                    Logger.debug(STRINGS[10], STRINGS[40] + info.getNotename());
                    conv.setTitle(info.getNotename());
                } else if (!TextUtils.isEmpty(info.getNickname())) {
                    Logger.debug(STRINGS[10], STRINGS[43] + info.getNickname());
                    conv.setTitle(info.getNickname());
                } else {
                    Logger.debug(STRINGS[10], STRINGS[37]);
                    conv.setTitle(targetId);
                }
            } else {
                if (!TextUtils.isEmpty(customTitle)) {
                    Logger.debug(STRINGS[10], STRINGS[42] + customTitle);
                    conv.setTitle(customTitle);
                } else {
                    Logger.debug(STRINGS[10], STRINGS[35]);
                    conv.setTitle(targetId);
                }
            }

        } else if (ConversationType.group == type) {
            // Parsing requires a numeric group id, which createConversation enforces when it
            // builds conversations; a non-numeric id throws NumberFormatException here.
            long longGroupId = Long.parseLong(conv.getTargetId());
            InternalGroupInfo tempGroupInfo = GroupMemberStore.getInstance().getGroupInfo(longGroupId);

            if (tempGroupInfo != null) {
                avatar = tempGroupInfo.getAvatarFile();
            }
            if (!TextUtils.isEmpty(customTitle)) {
                Logger.debug(STRINGS[10], STRINGS[42] + customTitle);
                conv.setTitle(customTitle);

            } else if (tempGroupInfo != null && !TextUtils
                    .isEmpty(tempGroupInfo.getGroupName())) {
                Logger.debug(STRINGS[10], STRINGS[36] + tempGroupInfo.getGroupName());
                conv.setTitle(String.valueOf(tempGroupInfo.getGroupName()));
            } else if (tempGroupInfo == null) {
                Logger.debug(STRINGS[10], STRINGS[41]);
                conv.setTitle(targetId);
            } else {
                Logger.debug(STRINGS[10], STRINGS[39]);
                // customTitle is always empty here, because a non-empty one was taken by the first
                // branch.
                String groupNickname = tempGroupInfo.defaultTitle(customTitle);
                conv.setTitle(groupNickname);
            }
        } else if (ConversationType.chatroom == type) {
            // Chatrooms take no cached info, so no avatar is set and the title is the custom title
            // or the target id.
            if (TextUtils.isEmpty(customTitle)) {
                conv.setTitle(targetId);
            } else {
                Logger.debug(STRINGS[10], STRINGS[42] + customTitle);
                conv.setTitle(customTitle);
            }

        }

        if (avatar != null && avatar.exists()) {
            Logger.debug(STRINGS[10], STRINGS[38] + avatar.getAbsolutePath());
            conv.setAvatarPath(avatar.getAbsolutePath());
        }
    }

    /**
     * Returns the first matching row as a conversation, or null when type or target id is null,
     * the STRINGS[13] check fails, or no row matches. Reading a single-chat row with no stored key
     * can also start the default-key write done in conversationFromCursor.
     */
    protected static ConversationImpl findConversation(ConversationType type, String targetId,
            String targetAppKey) {
        if (type == null || targetId == null) {
            Logger.warn(STRINGS[10], STRINGS[12] + type + STRINGS[15] + targetId + STRINGS[14] + targetAppKey);
            return null;
        }

        String selection = buildWhereClause(type);
        String[] selectionArgs = buildWhereArgs(type, targetId, targetAppKey);
        Cursor cursor;
        if (!ConfigCheck.check(STRINGS[13])) {
            return null;
        }
        cursor = DbOperator.query(STRINGS[4], null, selection, selectionArgs, STRINGS[16],
                null);

        return ConversationDb.firstConversation(cursor);
    }

    /**
     * Calls createConversation with no custom title, ConfigCheck's current time as last message
     * date and needInsert set, so a new row is written asynchronously.
     */
    protected static ConversationImpl getOrCreateConversation(ConversationType type,
            String targetId, String targetAppKey) {

        return createConversation(type, targetId, targetAppKey, null, ConfigCheck.currentTime(),
                true);

    }


    /**
     * Validates the input, then under LOCK returns the conversation ConversationManager already
     * holds for the target or builds a new one. Only a newly built conversation is written; an
     * existing one is returned with no database work. Returns null when init is incomplete, type
     * or target id is null or empty, or a group or chatroom id such as "abc" is not numeric.
     */
    protected static ConversationImpl createConversation(ConversationType type, String targetId,
            String targetAppKey, String customTitle, long lastMsgDate, boolean needInsert) {
        if (!ConfigCheck.checkInit(STRINGS[57], null)) {
            return null;
        }
        if (type == null || targetId == null || TextUtils.isEmpty(targetId)) {
            Logger.error(STRINGS[10], STRINGS[53] + type + STRINGS[15] + targetId);
            return null;
        }

        if (type == ConversationType.group || type == ConversationType.chatroom) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(STRINGS[10], STRINGS[52], e);
                return null;
            }
        }

        // Filling the default key before the lookup lets a single chat requested with an empty key
        // match the one stored under the default key.
        if (ConversationType.single == type && TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = JCoreInterface.getAppKey();
        }

        synchronized (LOCK) {
            ConversationImpl conversation = ConversationManager.getInstance().getExistingConversation(type,
                    targetId, targetAppKey);

            if (conversation == null) {

                // Only single and group conversations get owner names and their own table, created
                // from the owner username. The owner username formula must stay identical to the
                // one in conversationFromCursor, or a loaded conversation would name a different
                // table.
                if (type == ConversationType.single || type == ConversationType.group) {
                    conversation = new ConversationImpl();
                    conversation.setType(type);
                    conversation.setTargetId(targetId);
                    conversation.setLastMsgDate(lastMsgDate);
                    conversation.setTargetAppKey(targetAppKey);
                    String str = hashKey(conversation.getTargetId(),
                            conversation.getTargetAppKey());
                    conversation.setOwnerName(STRINGS[47] + str);
                    conversation.setOwnerUsername(
                            STRINGS[19] + hashKey(conversation.getTargetId(),
                                    conversation.getTargetAppKey()));
                    Logger.debug(STRINGS[10], STRINGS[56] + conversation.getOwnerUsername());
                    final String ownerName = conversation.getOwnerName();
                    DbOperator.execSql(STRINGS[55] + ownerName + STRINGS[50]);
                    final String ownerUsername = conversation.getOwnerUsername();
                    DbOperator.execSql(TableSql.createTable(ownerUsername));

                } else if (type == ConversationType.chatroom) {
                    conversation = new ChatRoomConversation();
                    conversation.setType(type);
                    conversation.setTargetId(targetId);
                    conversation.setLastMsgDate(lastMsgDate);
                }

                // Runs before toContentValues so the title is already set when the row values are
                // built.
                fillConversationInfo(conversation, customTitle);

                // the row is updated when one already exists for the target, inserted otherwise
                if (needInsert) {
                    // The update or insert is chained onto existsTask and not awaited, so it may
                    // run after this method has returned and LOCK is released, and the caller can
                    // hold the conversation before its row exists.
                    final ContentValues values = toContentValues(conversation);
                    final ConversationImpl savedConversation = conversation;
                    ConversationType conversationType = conversation.getType();
                    String conversationTargetId = conversation.getTargetId();
                    String conversationAppKey = conversation.getTargetAppKey();
                    Task<Boolean> existsTask;
                    if (!ConfigCheck.check(STRINGS[49])) {
                        existsTask = Task.forResult(false);
                    } else if (conversationType != null && conversationTargetId != null) {
                        String selection = buildWhereClause(conversationType);
                        String[] selectionArgs = buildWhereArgs(conversationType,
                                conversationTargetId, conversationAppKey);
                        String sql = STRINGS[1];
                        // Counts matching rows asynchronously with the same SQL shape as
                        // countRows, then maps the count to true when at least one row matches.
                        existsTask = DbOperator.rawQueryAsync(!TextUtils.isEmpty(selection)
                                ? sql + STRINGS[2] + selection : sql, selectionArgs)
                                .continueWith(new Continuation<Cursor, Integer>() {
                                    @Override
                                    public Integer then(Task<Cursor> task) throws Exception {
                                        return readCountResult(task.getResult());
                                    }
                                })
                                .continueWith(new Continuation<Integer, Boolean>() {
                                    @Override
                                    public Boolean then(Task<Integer> task) throws Exception {
                                        return task.getResult() > 0;
                                    }
                                });
                    } else {
                        Logger.warn(STRINGS[10], STRINGS[54] + conversationType + STRINGS[15]
                                + conversationTargetId + STRINGS[14] + conversationAppKey);
                        existsTask = Task.forResult(false);
                    }
                    existsTask.onSuccess(new Continuation<Boolean, Object>() {
                        @Override
                        public Object then(Task<Boolean> task) throws Exception {
                            // An existing row is updated through the STRINGS[51] selection with
                            // the conversation id as its only argument, not through type and
                            // target.
                            if (task.getResult()) {
                                DbOperator.update(STRINGS[4], values, STRINGS[51],
                                        new String[] {savedConversation.getId()});
                            } else {
                                DbOperator.insert(STRINGS[4], values);
                            }
                            return null;
                        }
                    });
                } else {
                    // Blocking path: counts matching rows with countRows and then updates or
                    // inserts before returning, still inside LOCK.
                    ContentValues values = toContentValues(conversation);
                    ConversationType conversationType = conversation.getType();
                    String conversationTargetId = conversation.getTargetId();
                    String conversationAppKey = conversation.getTargetAppKey();
                    boolean exists;
                    if (ConfigCheck.check(STRINGS[48])) {
                        if (conversationType != null && conversationTargetId != null) {
                            exists = countRows(buildWhereClause(conversationType),
                                    buildWhereArgs(conversationType, conversationTargetId,
                                            conversationAppKey)) > 0;
                        } else {
                            Logger.warn(STRINGS[10], STRINGS[46] + conversationType + STRINGS[15]
                                    + conversationTargetId + STRINGS[14] + conversationAppKey);
                            exists = false;
                        }
                    } else {
                        exists = false;
                    }
                    if (exists) {
                        DbOperator.update(STRINGS[4], values, STRINGS[51],
                                new String[] {conversation.getId()});
                    } else {
                        DbOperator.insert(STRINGS[4], values);
                    }
                }
            }

            return conversation;
        }
    }


}
