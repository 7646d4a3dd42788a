package cn.jpush.im.api;

/** The answer to a request: a response code (0 is success) and its message. */
public abstract class BasicCallback {
    /**
     * Any code other than 0 is a failure, and the message describes it.
     */
    public abstract void gotResult(int responseCode, String responseMessage);
}
