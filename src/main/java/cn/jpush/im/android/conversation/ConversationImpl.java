/*
 * Keeps one conversation's messages in memory together with its unread count, newest-message time
 * and target details. Every adding path here (appendMessage, appendMessages, receiveMessage) goes
 * through saveMessage, which skips server ids recorded by addRetractRecord and reports messages at
 * least as new as lastMsgDate to ConversationManager. The message list and the retract map share
 * one lock, the list itself, and lookups scan the list in insertion order. Target info is resolved
 * lazily from the user cache or group store, falling back to a placeholder.
 */
package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.protocol.im.receipt.ReceiptStatus;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.GroupMemberStore;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A conversation with one user or a group, and the messages it received while the client ran. */
public class ConversationImpl extends Conversation {
    protected ConversationType type;
    protected String targetId;
    protected String targetAppKey;
    protected String title;
    /**
     * Null until getTargetInfo or setTargetInfo fills it; getTargetInfo puts a UserEntry here for
     * single conversations and an InternalGroupInfo for group ones.
     */
    protected Object targetInfo;
    private String id;
    private String ownerName;
    private String ownerUsername;
    private String avatarPath;
    private String extra;
    private ContentType latestType;
    private String latestText;
    /**
     * Create time of the newest message seen; saveMessage and updateLastMsgDate only move it
     * forward, while setLastMsgDate may set any value.
     */
    private long lastMsgDate;
    /**
     * Set to lastMsgDate by resetUnreadCount, marking how far the conversation had been read.
     */
    private long lastReadTime;
    private long readMarkerId;
    /**
     * A plain counter outside the messages lock; nothing here keeps it at or above zero.
     */
    private int unReadMsgCnt;
    /**
     * Kept in insertion order, not by time; every access takes the lock on this list.
     */
    private final List<InternalMessage> messages = new ArrayList<InternalMessage>();
    /**
     * Server id to retract time; guarded by the messages lock so a new record cannot land between
     * saveMessage's check and its add.
     */
    private final Map<Long, Long> retractRecords = new HashMap<Long, Long>();

    /**
     * The unread count rises by one whenever haveUnread is true, whether or not saveMessage kept
     * the message.
     */
    public InternalMessage appendMessage(InternalMessage message, boolean haveUnread) {
        saveMessage(message);
        if (haveUnread) {
            addUnreadCount(1);
        }
        return message;
    }

    /**
     * Saves each received message in list order, then adds unreadCount once; the list returned is
     * the one passed in, including any message saveMessage skipped.
     */
    public List<InternalMessage> appendMessages(long orderStamp, List<InternalMessage> received,
            Collection<Long> serverIds, Collection<Long> deletedIds, InternalMessage latestMessage, int unreadCount) {
        for (InternalMessage message : received) {
            saveMessage(message);
        }
        addUnreadCount(unreadCount);
        return received;
    }

    /** Inserts the event message of a group event into this group's conversation. */
    public Message receiveMessage(GroupEvent event, String fromId, String fromAppKey, String fromName,
            long createTime, long serverMsgId, String targetName) {
        // Builds an incoming, already successful event-notification message addressed to this
        // conversation's target, whose content carries only the event's type.
        InternalMessage message = new InternalMessage();
        message.setTargetType(type);
        message.setTargetID(targetId);
        message.setTargetAppKey(targetAppKey);
        message.setTargetName(targetName);
        message.fromID = fromId;
        message.fromName = fromName;
        message.setFromAppKey(fromAppKey);
        message.setContent(new EventNotificationContent(event.type));
        message.setContentType(ContentType.eventNotification);
        message.setCreateTime(createTime);
        message.setServerMessageId(serverMsgId);
        message.setDirect(MessageDirect.receive);
        message.setStatus(MessageStatus.receive_success);
        message.setTargetInfo(getTargetInfo());
        return saveMessage(message);
    }

    /**
     * Adds the message under the lock unless its server id was recorded as retracted; then,
     * outside the lock, a create time at or after lastMsgDate makes it the latest. Example: with
     * lastMsgDate 1000, a message at 900 is stored but not reported, and one at 1000 ties and is
     * reported. A message with a null server id is kept, since addRetractRecord only stores
     * primitive ids.
     */
    protected Message saveMessage(InternalMessage message) {
        synchronized (messages) {
            if (retractRecords.containsKey(message.getServerMessageId())) {
                return message;
            }
            messages.add(message);
        }
        if (message.getCreateTime() >= lastMsgDate) {
            lastMsgDate = message.getCreateTime();
            ConversationManager.getInstance().updateLatestMessage(type, targetId, targetAppKey, message);
        }
        return message;
    }

    /**
     * Scans the whole list; on equal create times the later-inserted message wins because of >=,
     * and an empty list gives null.
     */
    public Message getLatestMessage() {
        InternalMessage latest = null;
        synchronized (messages) {
            for (InternalMessage message : messages) {
                if (latest == null || message.getCreateTime() >= latest.getCreateTime()) {
                    latest = message;
                }
            }
        }
        return latest;
    }

    /**
     * Returns the first message with this server id; the null check must come first because
     * comparing the Long with a long unboxes it.
     */
    public Message getMessage(long serverMsgId) {
        synchronized (messages) {
            for (InternalMessage message : messages) {
                if (message.getServerMessageId() != null && message.getServerMessageId() == serverMsgId) {
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Fills targetInfo only while it is null: a single conversation takes the cached user or a
     * UserEntry carrying only name and app key; a group parses targetId as a number (a non-numeric
     * id throws NumberFormatException) and takes the stored group or an empty placeholder.
     * Placeholders are cached too, so later calls do not look again; other types return the field
     * unchanged.
     */
    public Object getTargetInfo() {
        if (targetInfo == null && type == ConversationType.single) {
            UserEntry user = UserInfoCache.getInstance().getUserInfoByAppKey(targetId, targetAppKey);
            if (user == null) {
                user = new UserEntry();
                user.setUserName(targetId);
                user.setAppKey(targetAppKey);
            }
            targetInfo = user;
        } else if (targetInfo == null && type == ConversationType.group) {
            long gid = Long.parseLong(targetId);
            InternalGroupInfo group = GroupMemberStore.getInstance().getGroupInfo(gid);
            targetInfo = group != null ? group : new InternalGroupInfo(gid, null, 0, 0, new ArrayList<Long>());
        }
        return targetInfo;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    protected String computeDisplayName() {
        return TextUtils.isEmpty(title) ? targetId : title;
    }

    protected boolean addUnreadCount(int count) {
        unReadMsgCnt += count;
        return true;
    }

    public int getUnReadMsgCnt() {
        return unReadMsgCnt;
    }

    public boolean setUnReadMessageCnt(int count) {
        unReadMsgCnt = count;
        return true;
    }

    /**
     * Also copies lastMsgDate into lastReadTime, so the read mark equals the newest message time
     * at that moment.
     */
    public boolean resetUnreadCount() {
        unReadMsgCnt = 0;
        lastReadTime = lastMsgDate;
        return true;
    }

    public int countUnreadMessages() {
        return unReadMsgCnt;
    }

    /**
     * The message must be an InternalMessage or the cast throws ClassCastException; the stored
     * content type follows the new content.
     */
    public boolean updateMessageContent(Message message, MessageContent content) {
        InternalMessage msg = (InternalMessage) message;
        msg.setContent(content);
        msg.setContentType(content.getContentType());
        return true;
    }

    public void replaceMessageContent(Message message, MessageContent content) {
        updateMessageContent(message, content);
    }

    public boolean updateMessageStatus(Message message, MessageStatus status) {
        ((InternalMessage) message).setStatus(status);
        return true;
    }

    public boolean updateMessageTime(Message message, long createTime) {
        ((InternalMessage) message).setCreateTime(createTime);
        return true;
    }

    public boolean updateServerMessageId(Message message, Long serverMessageId) {
        ((InternalMessage) message).setServerMessageId(serverMessageId);
        return true;
    }

    /**
     * Applies only strictly newer receipt times, so an older receipt arriving late cannot
     * overwrite a newer count. Example: with a stored mtime of 500, an update at 500 returns false
     * and one at 501 applies.
     */
    public boolean updateReceipt(Message message, int unreceiptCount, long unreceiptMtime) {
        InternalMessage msg = (InternalMessage) message;
        if (unreceiptMtime <= msg.getUnreceiptMtime()) {
            return false;
        }
        msg.setUnreceiptCnt(unreceiptCount);
        msg.setUnreceiptMtime(unreceiptMtime);
        return true;
    }

    /**
     * Receipts for messages not held here are skipped, and updateReceipt's result is not checked.
     */
    public Task<Void> updateReceiptStatus(Collection<ReceiptStatus> receipts) {
        for (ReceiptStatus receipt : receipts) {
            Message message = getMessage(receipt.getServerMsgId());
            if (message != null) {
                updateReceipt(message, receipt.getUnreceiptCount(), receipt.getUnreceiptMtime());
            }
        }
        return Task.forResult(null);
    }

    /**
     * Ids with no stored message are skipped; the method returns true either way.
     */
    public boolean markMessagesReceived(Collection<Long> serverMsgIds) {
        for (Long serverMsgId : serverMsgIds) {
            InternalMessage message = (InternalMessage) getMessage(serverMsgId);
            if (message != null) {
                message.setReceivedFlag(1);
            }
        }
        return true;
    }

    // the server id of a message kept here, or 0
    public Task<Long> findServerMessageId(long currentMessageId, long reviseMessageId) {
        return Task.forResult(getMessage(currentMessageId) != null ? currentMessageId : 0L);
    }

    /**
     * These overloads and updateMessageExtras change only the content object the message holds,
     * and each returns true.
     */
    public boolean updateMessageExtra(Message message, String key, Boolean value) {
        message.getContent().setBooleanExtra(key, value);
        return true;
    }

    public boolean updateMessageExtra(Message message, String key, Number value) {
        message.getContent().setNumberExtra(key, value);
        return true;
    }

    public boolean updateMessageExtra(Message message, String key, String value) {
        message.getContent().setStringExtra(key, value);
        return true;
    }

    public boolean updateMessageExtras(Message message, Map<String, String> extras) {
        message.getContent().setExtras(extras);
        return true;
    }

    /** Asks the server to retract a message; the retraction comes back as an event. */
    public void retractMessage(Message message, BasicCallback callback) {
        // The first answer element is read as the integer result code and the second as its text,
        // both passed to the callback; this conversation's list is not changed here.
        Object[] answer = JCoreInterface.send(message.getServerMessageId());
        ConfigCheck.notifyCallback(callback, (Integer) answer[0], (String) answer[1]);
    }

    // a message of the conversation reached the app
    public void updateLastMsgDate(Long serverMsgId, long createTime) {
        // Moves lastMsgDate forward only on a strictly later time and, unlike saveMessage, does
        // not notify ConversationManager.
        if (createTime > lastMsgDate) {
            lastMsgDate = createTime;
        }
    }

    // a message retracted before it arrived is not kept when it does
    public void addRetractRecord(long serverMsgId, long retractTime) {
        // Holds the messages lock so the record cannot land between saveMessage's check and add; a
        // message already stored stays in the list.
        synchronized (messages) {
            retractRecords.put(serverMsgId, retractTime);
        }
    }

    public ConversationType getType() {
        return type;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public File getAvatarFile() {
        return avatarPath == null ? null : new File(avatarPath);
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLatestType(ContentType latestType) {
        this.latestType = latestType;
    }

    public void setLatestText(String latestText) {
        this.latestText = latestText;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public long getReadMarkerId() {
        return readMarkerId;
    }

    public void setReadMarkerId(long readMarkerId) {
        this.readMarkerId = readMarkerId;
    }
}
