package cn.jpush.im.android.helpers.request;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.proto.packet.im.response.ImResponse;
import cn.jpush.im.android.tasks.RequestPackager;
import cn.jpush.im.api.BasicCallback;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RequestBatchTest extends ImTest {
    private int code = -1;
    private final BasicCallback callback = new BasicCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
            code = responseCode;
        }
    };

    @Test
    public void theBatchAnswersItsCallbackWhenAllItsResponsesCame() {
        login();
        ResponseBatch batch = new ResponseBatch(new RequestPackager(), 2, callback);
        long session = UserSession.getCurrentSessionId();
        batch.handleResponse(new ImResponse(session - 1, 2, 1, 0));
        assertEquals(0, batch.results.size());

        batch.handleResponse(new ImResponse(session, 2, 1, 0));
        waitFor(() -> true);
        assertEquals(-1, code);
        batch.handleResponse(new ImResponse(session, 2, 2, 0));
        waitFor(() -> code != -1);
        assertEquals(0, code);
    }

    @Test
    public void aRefusedSendDropsWhatTheBatchCollected() throws Exception {
        login();
        ResponseBatch batch = new ResponseBatch(new RequestPackager(), 2, callback);
        long session = UserSession.getCurrentSessionId();
        JCoreInterface.logout();
        batch.handleResponse(new ImResponse(session, 2, 1, 0));
        batch.handleResponse(new ImResponse(session, 2, 2, 0));

        waitFor(() -> batch.results.isEmpty());
        Thread.sleep(50);
        waitFor(() -> true);
        assertEquals(-1, code);
    }
}
