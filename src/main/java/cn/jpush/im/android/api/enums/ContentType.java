/*
 * Kinds of message content, with unknown as a catch-all value.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, video, file, custom, prompt, eventNotification, unknown
}
