/*
 * Holds one message's fields in two groups: those that make up its JSON form (version, target,
 * sender, content type name, body and mention data), and transient client-side state that stays
 * out of any Gson form: direction, status, sending options, resolved target info, receipt counters
 * and the received flag. Setters also write the inherited type, content, time and server id
 * fields, which ConversationImpl uses when building and updating messages.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.userdb.UserInfoCache;

import com.google.gson.jpush.JsonElement;

import java.util.List;

/** A message as the client keeps it; the wire form is its JSON (version, target, sender, msgBody). */
public class InternalMessage extends Message {
    private int version;
    private String targetID;
    private String targetName;
    private String targetAppKey;
    /**
     * Package-private so ConversationImpl can set the sender directly, there being no setters for
     * these two.
     */
    String fromID;
    String fromName;
    private String fromAppKey;
    private int fromType;
    private String contentTypeName;
    /**
     * Body kept as a parsed JSON tree; the typed content is set separately through setContent.
     */
    private JsonElement msgBody;
    private int senderUserInfoMTime;
    private List<Long> atList;
    private boolean atAll;
    /**
     * Public and transient: text kept alongside the message but not part of its serialised form.
     */
    public transient String rawJson;
    private transient MessageDirect direct;
    private transient MessageStatus status;
    private transient MessageSendingOptions sendingOptions;
    private transient Object targetInfo;
    private transient int unreceiptCnt;
    /**
     * Time of the last applied receipt count; ConversationImpl.updateReceipt rejects updates not
     * newer than this.
     */
    private transient long unreceiptMtime;
    /**
     * 0 until markMessagesReceived sets it to 1.
     */
    private transient int receivedFlag;

    public int getVersion() {
        return version;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public String getFromID() {
        return fromID;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public int getFromType() {
        return fromType;
    }

    public String getContentTypeName() {
        return contentTypeName;
    }

    public JsonElement getMsgBody() {
        return msgBody;
    }

    public int getSenderUserInfoMTime() {
        return senderUserInfoMTime;
    }

    /**
     * True only when a mention list exists and contains the logged-in user's uid; isAtAll is a
     * separate flag that this does not consider.
     */
    public boolean isAtMe() {
        return atList != null && atList.contains(UserSession.getMyUid());
    }

    public boolean isAtAll() {
        return atAll;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public MessageSendingOptions getSendingOptions() {
        return sendingOptions;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    /**
     * Looked up in the user cache on every call instead of stored on the message.
     */
    public UserInfo getFromUser() {
        return UserInfoCache.getInstance().getUserInfoByAppKey(fromID, fromAppKey);
    }

    public long getUnreceiptMtime() {
        return unreceiptMtime;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public void setContentTypeName(String contentTypeName) {
        this.contentTypeName = contentTypeName;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Takes a Long, so a message may hold no server id; ConversationImpl.getMessage skips such
     * messages.
     */
    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setMessageSendingOptions(MessageSendingOptions sendingOptions) {
        this.sendingOptions = sendingOptions;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
        this.unreceiptMtime = unreceiptMtime;
    }

    public void setReceivedFlag(int receivedFlag) {
        this.receivedFlag = receivedFlag;
    }
}
