package cn.jpush.im.android.protocol.im.receipt;

/** How many receivers have not yet read a message, as of a time. */
public class ReceiptStatus {
    private long serverMsgId;
    /**
     * Starts at 0 when nothing sets it.
     */
    private int unreceiptCount;
    private long unreceiptMtime;

    public long getServerMsgId() {
        return serverMsgId;
    }

    public int getUnreceiptCount() {
        return unreceiptCount;
    }

    public long getUnreceiptMtime() {
        return unreceiptMtime;
    }
}
