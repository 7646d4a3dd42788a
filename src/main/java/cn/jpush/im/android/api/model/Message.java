/*
 * Base for messages, holding the conversation target type, content type, content, server message
 * id and creation time. Every field except targetType is transient.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;

public abstract class Message {
    protected ConversationType targetType;
    protected transient ContentType contentType;
    protected transient MessageContent content;
    /**
     * A boxed Long, so getServerMessageId may return null; unboxing it straight into a long would
     * then throw NullPointerException.
     */
    protected transient Long serverMessageId;
    protected transient long createTime;

    public ConversationType getTargetType() {
        return targetType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageContent getContent() {
        return content;
    }

    public Long getServerMessageId() {
        return serverMessageId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
