package cn.jpush.im.android.protocol;

/** Text carried as bytes in a protocol message. */
public final class ByteString {
    private final String text;

    private ByteString(String text) {
        // Null becomes "", so toStringUtf8 never returns null.
        this.text = text == null ? "" : text;
    }

    /**
     * Keeps the String as is; no byte encoding takes place.
     */
    public static ByteString copyFromUtf8(String text) {
        return new ByteString(text);
    }

    public String toStringUtf8() {
        return text;
    }
}
