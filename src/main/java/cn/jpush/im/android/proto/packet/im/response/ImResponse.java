package cn.jpush.im.android.proto.packet.im.response;

/**
 * One response of a batch the server answers in parts: the batch's part count (0: come back after the
 * delay that the body holds), this part's key and its body.
 */
public class ImResponse {
    /**
     * All fields are final, so a response never changes once built.
     */
    private final long sessionId;
    private final int partCount;
    private final int key;
    /**
     * A Number delay when the part count is 0; otherwise whatever this part carries.
     */
    private final Object body;

    public ImResponse(long sessionId, int partCount, int key, Object body) {
        this.sessionId = sessionId;
        this.partCount = partCount;
        this.key = key;
        this.body = body;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getPartCount() {
        return partCount;
    }

    public int getKey() {
        return key;
    }

    public Object getBody() {
        return body;
    }
}
