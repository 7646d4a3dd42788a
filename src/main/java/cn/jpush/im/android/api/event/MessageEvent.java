package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/** A message arrived (code 0), or an arriving message was refused (its error code, no message). */
public class MessageEvent extends MessageBaseEvent {
    private final Message message;

    /**
     * message may be null, so read the code first.
     */
    public MessageEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
