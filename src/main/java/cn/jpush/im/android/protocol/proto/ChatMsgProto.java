package cn.jpush.im.android.protocol.proto;

import cn.jpush.im.android.protocol.ByteString;

public final class ChatMsgProto {
    /** A chat message the server pushes while the user is online; its content is the message JSON. */
    public static class ChatMsg {
        /**
         * Every value starts at 0 until it is filled in.
         */
        private long msgId;
        private long senderUid;
        private long createTime;
        private String content;

        public long getMsgId() {
            return msgId;
        }

        public long getSenderUid() {
            return senderUid;
        }

        public long getCreateTime() {
            return createTime;
        }

        /**
         * A new wrapper on each call; null content reads as "".
         */
        public ByteString getContent() {
            return ByteString.copyFromUtf8(content);
        }
    }
}
