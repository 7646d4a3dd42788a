/*
 * Checks how the client collects a server answer that arrives as several ImResponse parts, each
 * carrying a session id and a value. The test expects one request back, holding the values in
 * order, once the batch is complete for the current session. Parts for another session, parts lost
 * to a refused send, or an incomplete batch must send nothing, which is measured as the count of
 * requests JCoreInterface received.
 */
package cn.jpush.im.android.helpers.request;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.proto.packet.im.response.ImResponse;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A batch the server answers in parts, delivered through the transport as the client receives it. */
public class RequestBatchTest extends ImTest {

    /** Lets the client's background send run, then answers how many requests the server took. */
    private static int received() throws InterruptedException {
        // The sleep lets the client's background send run before the count is read; the count
        // taken here is the baseline each later comparison uses.
        Thread.sleep(50);
        waitFor(() -> true);
        return JCoreInterface.received().size();
    }

    @Test
    public void theBatchSendsItsResultsOnlyOnceItsLastPartCame() throws Exception {
        login();
        long session = UserSession.getCurrentSessionId();
        int before = received();
        // A part for the previous session id must be ignored, and a first part on its own must not
        // trigger a send, so the count stays at the baseline.
        JCoreInterface.deliver(new ImResponse(session - 1, 2, 2, 9));
        JCoreInterface.deliver(new ImResponse(session, 2, 1, 7));
        assertEquals(before, received());

        // The last part completes the batch, and the single request then sent carries the
        // collected values in order: 7, then 8.
        JCoreInterface.deliver(new ImResponse(session, 2, 2, 8));
        waitFor(() -> JCoreInterface.received().size() == before + 1);
        assertEquals(Arrays.asList(7, 8), JCoreInterface.received().get(before));
    }

    @Test
    public void aRefusedSendDropsWhatTheBatchCollected() throws Exception {
        login();
        long session = UserSession.getCurrentSessionId();
        int before = received();
        JCoreInterface.deliver(new ImResponse(session, 2, 1, 7));
        // Logging out between the parts makes the send fail; the test expects nothing sent and the
        // collected 7 discarded.
        JCoreInterface.logout();
        JCoreInterface.deliver(new ImResponse(session, 2, 2, 8));
        assertEquals(before, received());

        JCoreInterface.login(UserSession.getMyUserName(), "pw");
        // After logging in again, part two alone sends nothing, which shows part one was dropped;
        // only a fresh part one completes a batch and sends.
        JCoreInterface.deliver(new ImResponse(session, 2, 2, 8));
        assertEquals(before, received());
        JCoreInterface.deliver(new ImResponse(session, 2, 1, 7));
        waitFor(() -> JCoreInterface.received().size() == before + 1);
    }
}
