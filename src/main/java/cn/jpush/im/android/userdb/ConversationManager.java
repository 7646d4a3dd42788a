/*
 * Keeps a per-process cache of ConversationImpl objects in front of ConversationDb. Lookups read
 * the cache first, fall back to the database on a miss, and cache what they find. Creation does
 * the same and only then creates a stored row. Title and avatar changes go to both the cached
 * object and the database, while user or group info changes only clear cached target info. Every
 * access to the map happens inside a method synchronized on the instance.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.e.ConfigCheck;

import java.util.HashMap;
import java.util.Map;

/** The user's conversations: those in use are kept here, each is stored through ConversationDb. */
public final class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();
    /**
     * Keyed by key(). Entries are only added by lookups and creation, never removed one by one;
     * only clear empties the map.
     */
    private final Map<String, ConversationImpl> conversations = new HashMap<String, ConversationImpl>();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    // a user's conversation is told apart by the user's app key, a group's or chat room's by its id alone
    private static String key(ConversationType type, String targetId, String appKey) {
        // For a group, the app key is ignored, so group 123 has one entry whatever key is passed.
        if (type != ConversationType.single) {
            return type + ":" + targetId;
        }
        // An empty or null app key stands for the app's own key, so "bob" with a null key and
        // "bob" with the app's key share one entry.
        return type + ":" + targetId + ":" + (TextUtils.isEmpty(appKey) ? JCoreInterface.getAppKey() : appKey);
    }

    public synchronized ConversationImpl getExistingConversation(ConversationType type, String targetId,
            String appKey) {
        // The database is read only on a cache miss. A conversation missing from the database is
        // not cached, so each later lookup queries the database again.
        ConversationImpl conversation = conversations.get(key(type, targetId, appKey));
        if (conversation == null) {
            conversation = ConversationDb.findConversation(type, targetId, appKey);
            if (conversation != null) {
                conversations.put(key(type, targetId, appKey), conversation);
            }
        }
        return conversation;
    }

    public synchronized ConversationImpl getOrCreateConversation(ConversationType type, String targetId,
            String appKey, String title, long lastMsgDate) {
        // This re-enters the same monitor, since Java locks are reentrant. Check and create
        // therefore form one step, and two threads cannot both create and cache the same
        // conversation.
        ConversationImpl conversation = getExistingConversation(type, targetId, appKey);
        if (conversation == null) {
            conversation = ConversationDb.createConversation(type, targetId, appKey, title, lastMsgDate, true);
            if (conversation != null) {
                conversations.put(key(type, targetId, appKey), conversation);
            }
        }
        return conversation;
    }

    public ConversationImpl getGroupConversation(long gid) {
        return getExistingConversation(ConversationType.group, String.valueOf(gid), null);
    }

    public ConversationImpl createGroupConversation(long gid) {
        // A new group conversation gets no title and the current time as its last message date.
        return getOrCreateConversation(ConversationType.group, String.valueOf(gid), null, null,
                ConfigCheck.currentTime());
    }

    public ConversationImpl getSingleConversation(String userName, String appKey) {
        return getExistingConversation(ConversationType.single, userName, appKey);
    }

    /**
     * Not synchronized; it writes only the database and leaves any cached ConversationImpl
     * unchanged.
     */
    public void updateLatestMessage(ConversationType type, String targetId, String appKey, Message message) {
        ConversationDb.updateLatestMessage(type, targetId, appKey, message);
    }

    public synchronized void setConversationTitle(ConversationType type, String targetId, String appKey,
            String title) {
        // Only a cached conversation is changed in memory. The database row is updated either way,
        // so a conversation loaded later also has the new title.
        ConversationImpl conversation = conversations.get(key(type, targetId, appKey));
        if (conversation != null) {
            conversation.setTitle(title);
        }
        ConversationDb.updateTitle(type, targetId, appKey, title);
    }

    public synchronized void updateConversationAvatar(ConversationType type, String targetId, String appKey,
            String avatarPath) {
        ConversationImpl conversation = conversations.get(key(type, targetId, appKey));
        if (conversation != null) {
            conversation.setAvatarPath(avatarPath);
        }
        ConversationDb.updateAvatar(type, targetId, appKey, avatarPath);
    }

    // the user's info changed: the conversation with the user reads it again
    public void updateUserInfo(String userName, String appKey, ContentValues values) {
        // Only the cached single conversation's target info is cleared; nothing is written to the
        // database.
        forgetTargetInfo(key(ConversationType.single, userName, appKey));
    }

    // the group's info was stored: the group's conversation reads it again
    public void updateGroupInfo(long gid) {
        forgetTargetInfo(key(ConversationType.group, String.valueOf(gid), null));
    }

    /**
     * A key with no cached conversation is ignored.
     */
    private synchronized void forgetTargetInfo(String key) {
        ConversationImpl conversation = conversations.get(key);
        if (conversation != null) {
            conversation.setTargetInfo(null);
        }
    }

    /** Forgets the conversations of the user who logged out. */
    public synchronized void clear() {
        // Only cached objects are dropped. Stored conversations stay in the database, and
        // getExistingConversation loads them again on the next lookup.
        conversations.clear();
    }
}
