/*
 * Chat-room variant of ConversationImpl: unread counting, owner setters, retraction and server-id
 * lookup are switched off and only log, returning false, 0 or a completed task. The message
 * mutators first pass ConfigCheck.checkInit, then null-check their input and change only the
 * InternalMessage object they are handed. Receipt and received-flag updates touch only the
 * conversation's current latest message. getTargetInfo lazily builds a ChatRoomDetail and fills it
 * from an asynchronous GetChatRoomInfoTask, then posts a ConversationRefreshEvent. That fill also
 * rewrites title, which computeDisplayName returns.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.protocol.im.receipt.ReceiptStatus;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 聊天室会话实体
 */
public class ChatRoomConversation extends ConversationImpl {

    static final String TAG = ChatRoomConversation.class.getSimpleName();

    /**
     * Owner fields do not apply to a chat room, so both owner setters only log.
     */
    @Override
    public final void setOwnerName(String name) {
        Logger.debug(TAG, "");
    }

    @Override
    public final void setOwnerUsername(String name) {
        Logger.debug(TAG, "");
    }

    /**
     * Unread counting is disabled for chat rooms, so this always reports that nothing was added.
     */
    @Override
    protected final boolean addUnreadCount(int cnt) {
        Logger.debug(TAG, "");
        return false;
    }

    @Override
    public final boolean updateReceipt(Message message, int unreceiptCount, long unreceiptMtime) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }
        InternalMessage internalMessage = (InternalMessage) message;
        // Applied only when the incoming time is strictly newer: with a stored time of 100, an
        // update at 100 returns false and leaves the count alone, while one at 150 replaces both
        // count and time.
        if (unreceiptMtime > internalMessage.getUnreceiptMtime()) {
            internalMessage.setUnreceiptCnt(unreceiptCount);
            internalMessage.setUnreceiptMtime(unreceiptMtime);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the init check fails, otherwise a task already completed with a null
     * result.
     */
    @Override
    public final Task<Void> updateReceiptStatus(Collection<ReceiptStatus> reciept) {
        if (!ConfigCheck.checkInit("", null)) {
            return null;
        }
        InternalMessage latestMessage;
        for (ReceiptStatus receiptData : reciept) {
            // The latest message is re-read on every pass, and a receipt is applied only if its
            // server id equals that message's id. Receipts for any other message are dropped.
            latestMessage = (InternalMessage) getLatestMessage();
            if (latestMessage != null && receiptData.getServerMsgId() == latestMessage.getServerMessageId()) {
                latestMessage.setUnreceiptCnt(receiptData.getUnreceiptCount());
                latestMessage.setUnreceiptMtime(receiptData.getUnreceiptMtime());
            }
        }
        return Task.forResult((Void)null);
    }

    @Override
    protected final Message saveMessage(InternalMessage msg) {
        // The check uses >= so a message with the same create time as the last message still
        // becomes the latest. An older message is returned without touching ConversationManager.
        if (msg.getCreateTime() >= getLastMsgDate()) {
            ConversationManager.getInstance().updateLatestMessage(type, targetId, targetAppKey, msg);
        }
        return msg;
    }

    @Override
    protected final String computeDisplayName() {
        // The title may have been replaced by the room name during getTargetInfo's fetch.
        return title;
    }

    @Override
    public final boolean updateMessageTime(Message message, long createTime) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        InternalMessage msg = (InternalMessage) message;
        // Only the in-memory message object changes here; this method does nothing further with
        // the new time.
        msg.setCreateTime(createTime);
        return true;
    }

    @Override
    public final boolean updateMessageContent(Message message, MessageContent content) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        if (message == null || content == null) {
            Logger.error(TAG, "" + message + "" + content);
            return false;
        }

        InternalMessage msg = (InternalMessage) message;
        msg.setContentType(content.getContentType());
        // The content type name is taken from the enum's toString.
        msg.setContentTypeName(content.getContentType().toString());
        msg.setContent(content);
        return true;
    }

    @Override
    public final boolean updateMessageStatus(Message message, MessageStatus status) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }
        if (message == null || status == null) {
            Logger.error(TAG, "" + message + "" + status);
            return false;
        }
        InternalMessage msg = (InternalMessage) message;
        msg.setStatus(status);
        return true;
    }

    @Override
    public final boolean updateServerMessageId(Message message, Long serverMessageId) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }
        // A server id of 0 or below is rejected in the same way as a null message.
        if (message == null || 0L >= serverMessageId) {
            Logger.error(TAG, "" + message + "" + serverMessageId);
            return false;
        }
        InternalMessage msg = (InternalMessage) message;
        msg.setServerMessageId(serverMessageId);
        return true;
    }

    @Override
    public void retractMessage(Message message, BasicCallback basicCallback) {
        // Retraction is not supported for chat rooms; the method only logs.
        Logger.debug(TAG, "");
    }

    @Override
    public final Task<Long> findServerMessageId(long currentMessageId, long reviseMessageId) {
        Logger.debug(TAG, "");
        // No lookup is done; the returned task is already complete with 0.
        return Task.forResult(0L);
    }


    /**
     * The unread-count methods here and below only log and return false or 0.
     */
    @Override
    public synchronized boolean setUnReadMessageCnt(int num) {
        Logger.debug(TAG, "");
        return false;
    }

    @Override
    public int getUnReadMsgCnt() {
        Logger.debug(TAG, "");
        return 0;
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        Logger.debug(TAG, "");
        return false;
    }

    @Override
    public final boolean markMessagesReceived(Collection<Long> serverMsgIds) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        for (Long serverMsgId : serverMsgIds) {
            // As with receipts, only the current latest message can be flagged, and only when its
            // server id equals one in the collection.
            InternalMessage msg = (InternalMessage) getLatestMessage();
            if (msg != null && serverMsgId.equals(msg.getServerMessageId())) {
                msg.setReceivedFlag(1);
            }
        }
        return true;
    }

    @Override
    public final synchronized int countUnreadMessages(){
        Logger.debug(TAG, "");
        return 0;
    }

    @Override
    public Object getTargetInfo() {
        if (!ConfigCheck.checkInit("", null)) {
            return null;
        }
        // The first call returns a detail holding just the id, plus the title as its name, while
        // the server fetch runs in the background.
        if (targetInfo == null) {
            targetInfo = new ChatRoomDetail(Long.parseLong(targetId));
            // The title is copied as the name only when it differs from targetId, since targetId
            // also serves as the fallback title.
            if (!targetId.equals(title)) {
                ((ChatRoomDetail) targetInfo).setName(title);
            }
            new GetChatRoomInfoTask(Collections.singleton(Long.parseLong(targetId)), new RequestCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, Object result) {
                    List<ChatRoomInfo> details = (List<ChatRoomInfo>) result;
                    // On an error code or an empty list, targetInfo is cleared, so the next call
                    // builds a fresh detail and fetches again.
                    if (0 != responseCode || (0 >= details.size())) {
                        targetInfo = null;
                        Logger.warn(TAG, "");
                    } else {
                        // The fetched fields are copied into the existing detail, so any reference
                        // handed out on the first call also sees them.
                        ChatRoomDetail info = (ChatRoomDetail)details.get(0);
                        ((ChatRoomDetail)targetInfo).copyFrom(info);
                        // The title falls back to targetId when the server gives no name.
                        title = ((ChatRoomDetail)targetInfo).getName() == null? targetId: ((ChatRoomDetail)targetInfo).getName();
                        // The refresh event lets subscribers pick up the new title and details.
                        ConversationRefreshEvent event = new ConversationRefreshEvent(ChatRoomConversation.this,
                                ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
                        EventBus.getDefault().post(event);
                    }
                }
            }, false).execute();

        }
        return targetInfo;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Boolean val) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        // Each extra setter needs a message, its content, a key and a value, all non-null.
        // Otherwise it logs and returns false without writing.
        if (message == null || message.getContent() == null || key == null || val == null) {
            Logger.error(TAG, "" + message + "" + key + "" + val);
            return false;
        }

        message.getContent().setBooleanExtra(key, val);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Number val) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        if (message == null || message.getContent() == null || key == null || val == null) {
            Logger.error(TAG, "" + message + "" + key + "" + val);
            return false;
        }

        message.getContent().setNumberExtra(key, val);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, String val) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        if (message == null || message.getContent() == null || key == null || val == null) {
            Logger.error(TAG, "" + message + "" + key + "" + val);
            return false;
        }

        message.getContent().setStringExtra(key, val);
        return true;
    }

    @Override
    public boolean updateMessageExtras(Message message, Map<String, String> extras) {
        if (!ConfigCheck.checkInit("", null)) {
            return false;
        }

        // The whole map is handed to the content's setExtras.
        if (message == null || message.getContent() == null || extras == null) {
            Logger.error(TAG, "" + message + "" + extras);
            return false;
        }

        message.getContent().setExtras(extras);
        return true;
    }
}
