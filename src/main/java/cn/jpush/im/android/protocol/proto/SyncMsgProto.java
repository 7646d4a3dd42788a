/*
 * Nested read-only holders for one synced chat message. SyncMsg carries ids, the creation time, a
 * Content and an Options. Content carries the body and a Notification, which holds the title, the
 * text, an at-prefix and a custom-enabled flag. Options carries the no-notification flag.
 */
package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class SyncMsgProto {
    /** A chat message in a message sync, with how the sender wants it notified. */
    public static class SyncMsg {
        private long msgId;
        private long senderUid;
        private long createTime;
        /**
         * Content and options start as empty instances, so on a default object chained calls such
         * as getContent().getNotification().getTitle() do not hit null.
         */
        private Content content = new Content();
        private Options options = new Options();

        public long getMsgId() {
            return msgId;
        }

        public long getSenderUid() {
            return senderUid;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Content getContent() {
            return content;
        }

        public Options getOptions() {
            return options;
        }
    }

    public static class Content {
        private String body;
        private Notification notification = new Notification();

        /**
         * Each text getter here wraps its field in a new ByteString on every call, which turns a
         * null field into an empty string.
         */
        public ByteString getBody() {
            return ByteString.copyFromUtf8(body);
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public static class Notification {
        private boolean customEnabled;
        private String title;
        private String text;
        private String atPrefix;

        public boolean getCustomEnabled() {
            return customEnabled;
        }

        public ByteString getTitle() {
            return ByteString.copyFromUtf8(title);
        }

        public ByteString getText() {
            return ByteString.copyFromUtf8(text);
        }

        public ByteString getAtPrefix() {
            return ByteString.copyFromUtf8(atPrefix);
        }
    }

    public static class Options {
        private boolean noNotification;

        public boolean getNoNotification() {
            return noNotification;
        }
    }
}
