/*
 * The base of all message bodies, with a contentType and a map of extras. fromJson maps text,
 * image, voice and prompt to their classes and parses the body with ExtrasSerializer. Every other
 * type gets an empty content with only the type set. The three typed setters all go through
 * putExtra.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.e.ExtrasSerializer;

import com.google.gson.jpush.JsonElement;

import java.util.HashMap;
import java.util.Map;

/** The body of a message; its JSON form is the message's msgBody. */
public abstract class MessageContent {
    /**
     * Transient, so fromJson sets it after parsing instead of reading it from the body.
     */
    protected transient ContentType contentType;
    protected Map<String, Object> extras;

    public ContentType getContentType() {
        return contentType;
    }

    public boolean needAutoDownloadWhenRecv() {
        return false;
    }

    /**
     * For example, type voice gives a VoiceContent parsed from body, while type location gives an
     * empty content whose body is never read; the result is null only when ExtrasSerializer
     * returns null.
     */
    public static MessageContent fromJson(JsonElement body, ContentType type) {
        Class<? extends MessageContent> contentClass;
        switch (type) {
            case text:
                contentClass = TextContent.class;
                break;
            case image:
                contentClass = ImageContent.class;
                break;
            case voice:
                contentClass = VoiceContent.class;
                break;
            case prompt:
                contentClass = PromptContent.class;
                break;
            default:
                contentClass = null;
        }
        // MessageContent is abstract, so the fallback is an empty anonymous subclass with no
        // fields beyond the base ones.
        MessageContent content = contentClass == null ? new MessageContent() {
        } : ExtrasSerializer.fromJson(body.toString(), contentClass);
        // The type is set only on a non-null result, so a failed parse returns null without
        // throwing here.
        if (content != null) {
            content.contentType = type;
        }
        return content;
    }

    public void setBooleanExtra(String key, Boolean value) {
        putExtra(key, value);
    }

    public void setNumberExtra(String key, Number value) {
        putExtra(key, value);
    }

    public void setStringExtra(String key, String value) {
        putExtra(key, value);
    }

    /**
     * Replaces any existing extras with a copy of the given map, so extras set earlier are lost; a
     * null map makes the HashMap constructor throw NullPointerException.
     */
    public void setExtras(Map<String, String> values) {
        extras = new HashMap<String, Object>(values);
    }

    /**
     * The map is created on first use, and a second put with the same key overwrites the first
     * value.
     */
    private void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, value);
    }
}
