package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

/** A line the client itself puts in a conversation, such as a retracted message's notice. */
public class PromptContent extends MessageContent {
    public enum PromptType {
        message_retract
    }

    private String promptText;
    private PromptType promptType;

    /**
     * Sets prompt as the type here, because contentType is transient and not read from JSON.
     */
    public PromptContent(String promptText, PromptType promptType) {
        this.promptText = promptText;
        this.promptType = promptType;
        this.contentType = ContentType.prompt;
    }

    public String getPromptText() {
        return promptText;
    }
}
