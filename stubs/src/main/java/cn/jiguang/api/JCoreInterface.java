package cn.jiguang.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the messaging service's core transport (JCore) and the messaging server behind it.
 * There is no network: the server side is what a test or the app's run gives it. It holds the accounts
 * and the JSON records (users, groups, chat rooms, lists, media addresses) it was given, checks logins
 * against the accounts, keeps the logged-in uid and the requests the client sends, answers the client's
 * look-ups from its records, and hands the client's receiver each packet delivered to it (chat messages, event
 * notifications, sync batches, the parts of a batch's answers).
 */
public final class JCoreInterface {
    public static final int NO_SUCH_USER = 898001;
    public static final int WRONG_PASSWORD = 898002;
    public static final int NOT_CONNECTED = 898003;

    public interface Receiver {
        void onPacket(Object packet);
    }

    private static final String APP_KEY = "local-app-key";
    private static final Map<String, String> records = new HashMap<String, String>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, Long> uids = new HashMap<String, Long>();
    private static final List<Object> received = new ArrayList<Object>();
    private static long nextUid = 10000;
    private static long uid;
    private static Receiver receiver;

    public static String getAppKey() {
        return APP_KEY;
    }

    public static synchronized long getUid() {
        return uid;
    }

    /** Creates an account (or changes its password) and its user record; returns the user's uid. */
    public static synchronized long register(String userName, String password) {
        Long id = uids.get(userName);
        if (id == null) {
            id = ++nextUid;
            uids.put(userName, id);
            put("user", id, "{\"uid\":" + id + ",\"userName\":\"" + userName + "\",\"appKey\":\"" + APP_KEY + "\"}");
            put("uid", userName, String.valueOf(id));
        }
        passwords.put(userName, password);
        return id;
    }

    /** Logs a user in: {0, message} and the uid is kept, or {error code, message}. */
    public static synchronized Object[] login(String userName, String password) {
        if (!passwords.containsKey(userName)) {
            return new Object[]{NO_SUCH_USER, "user not exist"};
        }
        if (!passwords.get(userName).equals(password)) {
            return new Object[]{WRONG_PASSWORD, "invalid password"};
        }
        uid = uids.get(userName);
        return new Object[]{0, "Success"};
    }

    /** Ends the login at the server; the receiver stays until the client lets it go. */
    public static synchronized void logout() {
        uid = 0;
    }

    /** Sends a request to the server, which keeps it: {0, message} while connected, else {error code, message}. */
    public static synchronized Object[] send(Object request) {
        if (uid == 0) {
            return new Object[]{NOT_CONNECTED, "not connected"};
        }
        received.add(request);
        return new Object[]{0, "Success"};
    }

    /** The requests the server took, oldest first. */
    public static synchronized List<Object> received() {
        return new ArrayList<Object>(received);
    }

    /** Server data: the JSON record of a kind ("user", "group", "chatroom", "friends", "media", ...) under a key. */
    public static synchronized void put(String kind, Object key, String json) {
        records.put(kind + ":" + key, json);
    }

    public static synchronized String get(String kind, Object key) {
        return records.get(kind + ":" + key);
    }

    public static synchronized void setReceiver(Receiver r) {
        receiver = r;
    }

    /** The server pushes a packet to the logged-in client; nothing arrives while no client listens. */
    public static void deliver(Object packet) {
        Receiver r;
        synchronized (JCoreInterface.class) {
            r = receiver;
        }
        if (r != null) {
            r.onPacket(packet);
        }
    }
}
