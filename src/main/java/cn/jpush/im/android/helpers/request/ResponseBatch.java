package cn.jpush.im.android.helpers.request;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.proto.packet.im.response.ImResponse;
import cn.jpush.im.android.tasks.RequestPackager;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of requests the server answers in numbered parts. Once every part is in and what they carried
 * was accepted, each request's answer (a code, 0 for success) goes to the batch's callback, if it has one, on the
 * main thread.
 */
public final class ResponseBatch extends RequestBatch {
    /**
     * Bound to the main looper, so answers arrive on the main thread whatever thread scheduled
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResponseBatch(RequestPackager packager, int requestCount, BasicCallback callback) {
        super(packager);
        setTotalCount(requestCount);
        setCallback(callback);
        // The start time is taken after the count and callback are set.
        startTime = System.currentTimeMillis();
    }

    // a part count of 0 means: come back after the delay in the body
    @Override
    long getDueTime(ImResponse response) {
        // The body must be a Number of milliseconds here; a body of 3000 at time T gives T + 3000.
        return System.currentTimeMillis() + ((Number) response.getBody()).longValue();
    }

    @Override
    int getKey(ImResponse response) {
        return response.getKey();
    }

    @Override
    int getPartCount(ImResponse response) {
        return response.getPartCount();
    }

    @Override
    int getExpectedCount() {
        return totalCount.get();
    }

    @Override
    void scheduleAt(long time) {
        // A snapshot taken when scheduling, so results that arrive later are not in this run.
        final List<Object> answers = new ArrayList<Object>(results.values());
        // A due time already past gives a delay of 0, so the run happens as soon as the main
        // thread is free.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Object answer : answers) {
                    // Any answer that is not an Integer is reported as 0, the success code.
                    resultHandler.onResult(answer instanceof Integer ? (Integer) answer : 0);
                }
            }
        }, Math.max(0, time - System.currentTimeMillis()));
    }
}
