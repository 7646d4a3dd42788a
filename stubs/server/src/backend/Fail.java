package backend;

/** An error answer of the backend stand-in: ret other than 200, with the message the app shows. */
public class Fail extends RuntimeException {
    public final int ret;

    public Fail(String message) {
        this(400, message);
    }

    public Fail(int ret, String message) {
        super(message);
        this.ret = ret;
    }
}
