package cn.jpush.im.android.protocol.proto;

public final class ReceiptProto {
    /** The unread count of a sent message at the time of a sync. */
    public static class ReceiptInfo {
        /**
         * Starts at 0, the same as the mtime below.
         */
        private int unreceiptCount;
        private long unreceiptMtime;

        public int getUnreceiptCount() {
            return unreceiptCount;
        }

        public long getUnreceiptMtime() {
            return unreceiptMtime;
        }
    }
}
