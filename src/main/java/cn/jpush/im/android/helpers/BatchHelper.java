package cn.jpush.im.android.helpers;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Map;

/** Sends what a request batch collected back to the server in one request. */
public final class BatchHelper {
    private static final String TAG = "BatchHelper";

    /**
     * Values go in the map's iteration order.
     */
    public static void sendResults(Map<Integer, Object> results, BasicCallback callback) {
        Object[] answer = JCoreInterface.send(new ArrayList<Object>(results.values()));
        // The answer is read as a code at index 0 and a message at index 1.
        callback.gotResult((Integer) answer[0], (String) answer[1]);
    }

    // the batch drops what it collected and waits for the server to send it again
    public static void handleFailure() {
        Logger.warn(TAG, "batch not accepted, waiting for it to be sent again");
    }
}
