/*
 * A message's state after a successful send, a successful receive or a failed receive.
 */
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_success, receive_success, receive_fail
}
