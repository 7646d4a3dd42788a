/*
 * Turns chat payloads from the server into InternalMessage objects and files them into local
 * conversations. A single pushed or synced message enters through parseReceivedMessage or
 * parseSendMessage. Its UTF-8 JSON body goes to buildMessage, which checks and fills the fields,
 * and then to processReceivedMessage, which finds or creates the conversation and appends the
 * message with an unread flag. buildMessageList does the same for a batch of sync messages, but it
 * resolves one conversation from the first message that builds and hands the sorted list over in a
 * single appendMessages call. Failures are logged and reported through
 * CommonManager.postMessageEvent, and the public entry points return null instead of throwing. All
 * log tags, log texts and error codes are read from the STRINGS table, which the static
 * initializer fills once.
 */
package cn.jpush.im.android.e;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.common.CommonManager;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.protocol.proto.ChatMsgProto;
import cn.jpush.im.android.protocol.proto.ReceiptProto;
import cn.jpush.im.android.protocol.proto.SyncMsgProto;
import cn.jpush.im.android.userdb.ConversationManager;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so all parsing state is passed in arguments or kept in the
 * conversations it touches.
 */
public final class MessageParser {
    /**
     * Has 23 entries, filled once by the static block and read by fixed index. Index 1 is the tag
     * of every log call here, and indexes 5, 10 and 12 are passed as error codes to
     * postMessageEvent.
     */
    private static final String[] STRINGS;

    // 解码静态字符串表
    static {
        // The size 23 matches the slots 0 to 22 that the state machine below fills one after
        // another.
        String[] decoded = new String[23];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            // With at most one character there is nothing to loop over, so pending is set to the
            // length and the XOR step runs at most once.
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
                        // The key for each character is chosen by its position modulo 5, so the
                        // five key values repeat along the string.
                        int keySlot = keyIndex % 5;
                        int key = 50;
                        switch (keySlot) {
                            case 0:
                                key = 95;
                                break;
                            case 1:
                            case 3:
                                break;
                            case 2:
                                key = 110;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        // XOR is applied in place in the char array, and the string is built from
                        // that array once every position has been processed.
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
                // Once pos has passed the last character, the finished string is interned and
                // stored in the current slot, and the switch sets up the next slot.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // state starts at -1, so the default case stores slot 0 and moves to state 0
                    // and slot 1. Each case from 0 to 20 then stores its slot and moves one step
                    // on, so state k writes slot k+1. For example, state 20 writes slot 21 and
                    // sets slot 22.
                    switch (state) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            state = 1;
                            slot = 2;
                            break;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            state = 2;
                            slot = 3;
                            break;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            state = 4;
                            slot = 5;
                            break;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            state = 5;
                            slot = 6;
                            break;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            state = 6;
                            slot = 7;
                            break;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            state = 7;
                            slot = 8;
                            break;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            state = 8;
                            slot = 9;
                            break;
                        case 8:
                            decoded[slot] = value;
                            encoded = "";
                            state = 9;
                            slot = 10;
                            break;
                        case 9:
                            decoded[slot] = value;
                            encoded = "";
                            state = 10;
                            slot = 11;
                            break;
                        case 10:
                            decoded[slot] = value;
                            encoded = "";
                            state = 11;
                            slot = 12;
                            break;
                        case 11:
                            decoded[slot] = value;
                            encoded = "";
                            state = 12;
                            slot = 13;
                            break;
                        case 12:
                            decoded[slot] = value;
                            slot = 14;
                            encoded = "";
                            state = 13;
                            break;
                        case 13:
                            decoded[slot] = value;
                            slot = 15;
                            encoded = "";
                            state = 14;
                            break;
                        case 14:
                            decoded[slot] = value;
                            slot = 16;
                            encoded = "";
                            state = 15;
                            break;
                        case 15:
                            decoded[slot] = value;
                            slot = 17;
                            encoded = "";
                            state = 16;
                            break;
                        case 16:
                            decoded[slot] = value;
                            slot = 18;
                            encoded = "";
                            state = 17;
                            break;
                        case 17:
                            decoded[slot] = value;
                            slot = 19;
                            encoded = "";
                            state = 18;
                            break;
                        case 18:
                            decoded[slot] = value;
                            slot = 20;
                            encoded = "";
                            state = 19;
                            break;
                        case 19:
                            decoded[slot] = value;
                            slot = 21;
                            encoded = "";
                            state = 20;
                            break;
                        case 20:
                            decoded[slot] = value;
                            slot = 22;
                            encoded = "";
                            state = 21;
                            break;
                        case 21:
                            decoded[slot] = value;
                            // Case 21 writes the last slot, 22, and only then publishes the array,
                            // so STRINGS is assigned exactly once, with all 23 entries set.
                            STRINGS = decoded;
                            break decode;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            state = 0;
                            slot = 1;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }

    /**
     * 指定一条服务器推送消息或者离线消息并解析
     * @param msg : 消息
     * @param reCnt : 未回执数
     * @return message : 返回解析好的message,否则 如果消息解析不合法或者异常返回null
     */
    public static Message parseReceivedMessage(ChatMsgProto.ChatMsg msg, int reCnt){
        // A null proto is handled like an empty body: it is logged and reported with the same
        // event code, and null is returned.
        if (msg == null){
            Logger.info(STRINGS[1], STRINGS[6]);
            CommonManager.getInstance();
            CommonManager.postMessageEvent(871315, STRINGS[5], null);
            return null;
        }

        // Direction depends only on whether the sender uid equals the logged-in user's uid, so a
        // message the user sent from another device is built as send.
        MessageDirect direct = (msg.getSenderUid() == UserSession.getMyUid()) ? MessageDirect.send : MessageDirect.receive;
        String messageContent = msg.getContent().toStringUtf8();
        if (!TextUtils.isEmpty(messageContent)){
            try {
                Logger.debug(STRINGS[1], STRINGS[2] + messageContent);
                // createTime is passed both as the create time and as the receipt time. For a sent
                // message, the unreceipt mtime therefore equals the create time. No sending
                // options are attached.
                InternalMessage message = buildMessage(messageContent, direct, msg.getCreateTime(), msg.getMsgId(), reCnt, msg.getCreateTime(), null, true);
                // A null from buildMessage passes through processReceivedMessage unchanged, so
                // this method also returns null for rejected JSON or a missing conversation. In
                // those cases no event is posted from this method.
                message = processReceivedMessage(message);
                Logger.debug(STRINGS[1], STRINGS[3] + message);
                return message;
            } catch (Exception e){
                Logger.error(STRINGS[1], STRINGS[4] + e.getMessage(), e);
                CommonManager.getInstance();
                CommonManager.postMessageEvent(871315, STRINGS[5], null);
                return null;
            }
        } else {
            Logger.info(STRINGS[1], STRINGS[6]);
            CommonManager.getInstance();
            CommonManager.postMessageEvent(871315, STRINGS[5], null);
            return null;
        }
    }

    /**
     * Variant for sync messages: the JSON sits in content.body, and the notification settings
     * carried in the proto are rebuilt into a MessageSendingOptions attached to the message.
     */
    public static Message parseSendMessage(SyncMsgProto.SyncMsg msg, int reCnt) {
        if (msg == null) {
            Logger.info(STRINGS[1], STRINGS[6]);
            CommonManager.getInstance();
            CommonManager.postMessageEvent(871315, STRINGS[5], null);
            return null;
        }

        MessageDirect direct = (msg.getSenderUid() == UserSession.getMyUid()) ? MessageDirect.send : MessageDirect.receive;
        String messageContent = msg.getContent().getBody().toStringUtf8();

        if (!TextUtils.isEmpty(messageContent)) {
            try {
                Logger.debug(STRINGS[1], STRINGS[2] + messageContent);
                MessageSendingOptions options = new MessageSendingOptions();
                // The proto holds a noNotification flag, so it is inverted to get
                // showNotification.
                options.setShowNotification(!msg.getOptions().getNoNotification());
                options.setCustomNotificationEnabled(msg.getContent().getNotification().getCustomEnabled());
                options.setNotificationTitle(msg.getContent().getNotification().getTitle().toStringUtf8());
                options.setNotificationText(msg.getContent().getNotification().getText().toStringUtf8());
                options.setNotificationAtPrefix(msg.getContent().getNotification().getAtPrefix().toStringUtf8());
                InternalMessage message = buildMessage(messageContent, direct, msg.getCreateTime(), msg.getMsgId(), reCnt, msg.getCreateTime(), options, true);
                message = processReceivedMessage(message);
                Logger.debug(STRINGS[1], STRINGS[3] + message);
                return message;
            } catch (Exception e){
                Logger.error(STRINGS[1], STRINGS[4] + e.getMessage(), e);
                CommonManager.getInstance();
                CommonManager.postMessageEvent(871315, STRINGS[5], null);
                return null;
            }
        } else {
            Logger.info(STRINGS[1], STRINGS[6]);
            CommonManager.getInstance();
            CommonManager.postMessageEvent(871315, STRINGS[5], null);
            return null;
        }
    }

    /**
     * Returns null when the message is null or no conversation can be resolved. Otherwise it
     * appends the message to its conversation and returns what appendMessage gives back.
     */
    private static InternalMessage processReceivedMessage(InternalMessage message){
        if (message == null) {
            return null;
        }

        ConversationImpl conversation = getConversation(message);
        if (conversation == null) {
            Logger.warn(STRINGS[1], STRINGS[0]);
            return null;
        }

        // A message counts as unread only when it is received, not custom, and newer than the
        // conversation's last read time. For example, createTime 1000 against lastReadTime 900 is
        // unread, while equal times are not.
        boolean haveUnRead = (message.getDirect() == MessageDirect.receive) && (message.getContentType() != ContentType.custom) && (message.getCreateTime() > conversation.getLastReadTime());
        // The value returned by appendMessage, not the argument, is what receives target info and
        // goes back to the caller.
        message = conversation.appendMessage(message, haveUnRead);
        message.setTargetInfo(conversation.getTargetInfo());

        return message;
    }

    /**
     * Deserialises the JSON into an InternalMessage, rejects invalid messages with null, and fills
     * in direction, status, content and the server fields. isOnlineMessage only decides whether a
     * rejection also posts an event, and every caller in this class passes true.
     */
    public static InternalMessage buildMessage(String msgStr, MessageDirect direct, long createTime, long serverId, int reCnt, long reCntTime, MessageSendingOptions sendingOptions, boolean isOnlineMessage){

        // A JSON parse result of null is only logged as a warning, and no event is posted, even
        // for online messages.
        InternalMessage message = ExtrasSerializer.fromJson(msgStr, InternalMessage.class);
        if (message == null) {
            Logger.warn(STRINGS[1], STRINGS[21]);
            return null;
        }

        int version = message.getVersion();
        String targetId = message.getTargetID();
        String fromId = message.getFromID();
        String contentTypeName = message.getContentTypeName();
        JsonElement body = message.getMsgBody();

        // Required fields: a version above 0, non-empty target and sender ids, a content type name
        // and a body. A failure logs all five values and posts the error code from STRINGS[12].
        if (version <= 0 || JsonUtil.isEmpty(targetId) || JsonUtil.isEmpty(fromId) || contentTypeName == null || body == null){

            String errorCode = STRINGS[12];
            Logger.info(STRINGS[1], STRINGS[11] + errorCode + STRINGS[17] + version + STRINGS[13] + targetId + STRINGS[14] + fromId + STRINGS[22] + contentTypeName + STRINGS[16] + body);
            if (isOnlineMessage) {
                CommonManager.getInstance();
                CommonManager.postMessageEvent(871314, errorCode, null);
            }

            return null;
        }

        // Only version 1 is accepted. Version 2, for example, passes the check above but is
        // rejected here with a different error code and event code.
        if (1 != message.getVersion()) {
            String errorCode = STRINGS[10];
            Logger.info(STRINGS[1], STRINGS[11] + errorCode + STRINGS[17] + message.getVersion());
            if (isOnlineMessage) {
                CommonManager.getInstance();
                CommonManager.postMessageEvent(871313, errorCode, null);
            }

            return null;
        }

        // Group and chatroom target ids must parse as a long. For example, "12345" passes and
        // "abc" is rejected. A null target type skips this check because it is defaulted only
        // afterwards.
        if (((ConversationType.group == message.getTargetType())
                || (ConversationType.chatroom == message.getTargetType()))) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                String errorCode = STRINGS[5];
                Logger.info(STRINGS[1], STRINGS[18]);
                if (isOnlineMessage) {
                    CommonManager.getInstance();
                    CommonManager.postMessageEvent(871315, errorCode, null);
                }

                return null;
            }
        }

        ConversationType conversationType = message.getTargetType();

        String targetAppKey = message.getTargetAppKey();
        String fromAppKey = message.getFromAppKey();
        // A missing target type becomes single. The stored message and the local variable are both
        // updated, so the checks below see single.
        if (conversationType == null){
            Logger.info(STRINGS[1], STRINGS[15]);
            message.setTargetType(ConversationType.single);
            conversationType = ConversationType.single;
        }

        // Only single chats get the local app key as the default target key. Group and chatroom
        // keep an empty target key.
        if (conversationType == ConversationType.single && JsonUtil.isEmpty(targetAppKey)){
            targetAppKey = JCoreInterface.getAppKey();
            message.setTargetAppKey(targetAppKey);
        }

        if (JsonUtil.isEmpty(fromAppKey)){
            Logger.info(STRINGS[1], STRINGS[19]);
            fromAppKey = JCoreInterface.getAppKey();
            message.setFromAppKey(fromAppKey);
        }

        // The server's create time and message id override whatever the JSON carried.
        message.setCreateTime(createTime);

        message.setServerMessageId(Long.valueOf(serverId));
        ContentType contentType;
        // An unrecognised type name does not reject the message. It becomes ContentType.unknown,
        // the raw JSON is kept on the message, and the original name is still stored below.
        try {
            contentType = ContentType.valueOf(contentTypeName);
        } catch (IllegalArgumentException e) {
            Logger.warn(STRINGS[1], STRINGS[20]);
            contentType = ContentType.unknown;
            message.rawJson = msgStr;
        }

        message.setContentType(contentType);
        message.setContentTypeName(contentTypeName);

        // Content is parsed from the body with the resolved type, so unknown types go through the
        // unknown path of MessageContent.fromJson.
        MessageContent content = MessageContent.fromJson(body, contentType);
        message.setContent(content);
        message.setDirect(direct);
        // Options may be null; parseReceivedMessage passes null.
        message.setMessageSendingOptions(sendingOptions);
        if (direct == MessageDirect.send){
            message.setStatus(MessageStatus.send_success);
            message.setUnreceiptCnt(reCnt);
            // A receipt time of 0 means none was given, so createTime is used instead. For
            // example, reCntTime 0 and createTime 1500 give 1500.
            message.setUnreceiptMtime( (0L != reCntTime) ? reCntTime : createTime);
        } else {
            // For a received single chat, the JSON target is the local user, so the target is
            // rewritten to the sender. The conversation is then keyed by the other party.
            if (conversationType == ConversationType.single){
                message.setTargetAppKey(message.getFromAppKey());
                message.setTargetID(message.getFromID());
                message.setTargetName(message.getFromName());
            }

            MessageStatus status;
            // Received content that reports needAutoDownloadWhenRecv starts as receive_fail. All
            // other received content starts as receive_success.
            if (message.getContent() != null && message.getContent().needAutoDownloadWhenRecv()){
                status = MessageStatus.receive_fail;
            } else {
                status = MessageStatus.receive_success;
            }

            message.setStatus(status);
        }

        return message;
    }

    /**
     * 构造消息列表
     */
    public static List<InternalMessage> buildMessageList(long orderStamp,
                                                         List<SyncMsgProto.SyncMsg> msgList,
                                                         Map<Long, ReceiptProto.ReceiptInfo> reCntMap,
                                                         Collection<Long> serverIdList,
                                                         Collection<Long> deleteList){
        // Collects only the messages that built; messages that buildMessage rejected are skipped
        // without their own log here.
        List<InternalMessage> mList = new ArrayList();

        // The user's uid is read once and compared with every sender to choose the direction.
        long myImId = UserSession.getMyUid();

        // The conversation comes from the first message that builds and is reused for the whole
        // batch. Later messages' targets are not checked against it.
        ConversationImpl conversation = null;
        int unReadMessageCount = 0;
        InternalMessage latestMessage = null;

        for (SyncMsgProto.SyncMsg msg: msgList) {
            // set options
            MessageSendingOptions sendingOptions = new MessageSendingOptions();
            sendingOptions.setShowNotification(!msg.getOptions().getNoNotification());
            sendingOptions.setCustomNotificationEnabled(msg.getContent().getNotification().getCustomEnabled());
            sendingOptions.setNotificationTitle(msg.getContent().getNotification().getTitle().toStringUtf8());
            sendingOptions.setNotificationText(msg.getContent().getNotification().getText().toStringUtf8());
            sendingOptions.setNotificationAtPrefix(msg.getContent().getNotification().getAtPrefix().toStringUtf8());

            String strMessage;
            MessageDirect direct;
            long recvTime;
            long serverMsgId;
            int reCnt;
            long reCntTime;
            if (msg.getSenderUid() == myImId){
                // Receipt info is looked up by server message id only for the user's own messages.
                // With no entry, the count and time are 0, so buildMessage falls back to the
                // create time.
                ReceiptProto.ReceiptInfo reInfo = reCntMap.get(msg.getMsgId());
                if (null != reInfo){
                    reCnt = reInfo.getUnreceiptCount();
                    reCntTime = reInfo.getUnreceiptMtime();
                    Logger.debug(STRINGS[1], STRINGS[8] + reCnt + STRINGS[7] + reCntTime);
                } else {
                    reCnt = 0;
                    reCntTime = 0L;
                }

                strMessage = msg.getContent().getBody().toStringUtf8();
                direct = MessageDirect.send;
                recvTime = msg.getCreateTime();
                serverMsgId = msg.getMsgId();
            } else {
                strMessage = msg.getContent().getBody().toStringUtf8();
                direct = MessageDirect.receive;
                reCnt = 0;
                reCntTime = 0L;
                recvTime = msg.getCreateTime();
                serverMsgId = msg.getMsgId();
            }

            InternalMessage message = buildMessage(strMessage, direct, recvTime, serverMsgId, reCnt, reCntTime, sendingOptions, true);
            if (null != message){

                mList.add(message);

                // Resolution is retried for each message while it is still null, so a batch can
                // recover if the first message yields no conversation.
                if (conversation == null) {
                    conversation = getConversation(message);
                }

                if (conversation != null){
                    boolean haveUnRead = (message.getDirect() == MessageDirect.receive) && (message.getContentType() != ContentType.custom) && (message.getCreateTime() > conversation.getLastReadTime());
                    // The unread count also requires the message id to appear in serverIdList. For
                    // example, a received message newer than the last read time but absent from
                    // that list is not counted.
                    if ((haveUnRead) && (serverIdList.contains(message.getServerMessageId()))){
                        unReadMessageCount += 1;
                    }

                    message.setTargetInfo(conversation.getTargetInfo());
                }

                // Keeps the message with the greatest create time. On a tie, the one met first in
                // msgList stays.
                if ((latestMessage == null) || (message.getCreateTime() > latestMessage.getCreateTime())){
                    latestMessage = message;
                }
            }
        }

        // Null is returned both when nothing built and when no conversation could be resolved, so
        // callers cannot tell the two apart.
        if (mList.isEmpty()){
            Logger.warn(STRINGS[1], STRINGS[9]);
            return null;
        } else if (conversation == null){
            Logger.warn(STRINGS[1], STRINGS[0]);
            return null;
        }

        // The list is sorted with ConfigCheck.MessageComparator before it is appended. The
        // conversation then receives the order stamp, the id and delete collections, the latest
        // message and the unread count together.
        Collections.sort(mList, new ConfigCheck.MessageComparator());
        return conversation.appendMessages(orderStamp, mList, serverIdList, deleteList, latestMessage, unReadMessageCount);
    }

    private static ConversationImpl getConversation(InternalMessage message) {

        String targetId = message.getTargetID();
        String targetName = message.getTargetName();
        String targetAppKey = message.getTargetAppKey();
        ConversationType ct = message.getTargetType();

        // The conversation is looked up or created from the message's target type, id, app key and
        // name, with the message create time passed along.
        ConversationImpl conv = ConversationManager.getInstance().getOrCreateConversation(ct, targetId, targetAppKey, targetName, message.getCreateTime());
        if (conv == null) {
            return null;
        }

        // Single chats take their title from the sender name, and other conversation types take it
        // from the target name. The title is set again on every call.
        if (ct == ConversationType.single) {
            conv.setTitle(message.getFromName());
        } else {
            conv.setTitle(targetName);
        }

        return conv;
    }
}
