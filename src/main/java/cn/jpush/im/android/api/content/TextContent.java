/*
 * Text body whose single field, text, has a getter but no setter in this class.
 */
package cn.jpush.im.android.api.content;

public class TextContent extends MessageContent {
    private String text;

    public String getText() {
        return text;
    }
}
