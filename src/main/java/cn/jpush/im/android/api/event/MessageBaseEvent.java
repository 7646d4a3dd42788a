/*
 * Base for events that report a response code and description, both fixed when the event is
 * created.
 */
package cn.jpush.im.android.api.event;

public abstract class MessageBaseEvent {
    protected final int responseCode;
    protected final String responseDesc;

    protected MessageBaseEvent(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
