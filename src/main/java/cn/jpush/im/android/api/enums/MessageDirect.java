/*
 * Whether a message was sent by this user or received by it.
 */
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
