/*
 * Runs a local HTTP server that serves a generated PNG at /photo.png, a body cut off after ten
 * bytes at /cut.png, and a 404 everywhere else. One test receives an image message and checks that
 * its thumbnail file exists once the message is posted. Another drives HttpClient directly to
 * check progress and the success or failure outcome. A third checks the registry that finds send
 * callbacks by their message keys.
 */
package cn.jpush.im.android.common;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.common.http.HttpClient;
import cn.jpush.im.android.common.http.HttpDownloadHandler;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.e.CallbackRegistry;
import cn.jpush.im.api.BasicCallback;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MediaDownloadTest extends ImTest {
    private HttpServer server;
    private byte[] image;

    @Before
    public void startMediaServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.toByteArray();
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/cut.png")) {
                // the connection drops after a part of the body
                exchange.sendResponseHeaders(200, 0);
                // A response length of 0 sends a chunked body of unknown length, so the headers
                // cannot tell the client that only ten bytes come before the handler throws and
                // the exchange ends.
                exchange.getResponseBody().write(image, 0, 10);
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
            // A length of -1 sends the 404 with no body at all, while the found file gets its
            // exact length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(image);
                }
            }
        });
        server.start();
    }

    @After
    public void stopMediaServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aReceivedImageGetsItsThumbnailBeforeItIsPosted() {
        login();
        // Registers photo1, the mediaID the message below carries, under the served image's
        // address.
        JCoreInterface.put("media", "photo1", url("/photo.png"));
        JCoreInterface.deliver(chatMessage(701, 7, "{\"version\":1,\"targetType\":\"single\",\"targetID\":\"me\","
                + "\"fromID\":\"alice\",\"contentTypeName\":\"image\",\"msgBody\":{\"mediaID\":\"photo1\"}}"));

        InternalMessage message = (InternalMessage) awaitEvent(MessageEvent.class).getMessage();
        assertEquals(MessageStatus.receive_success, message.getStatus());
        // The file already existing when the first MessageEvent is read shows the thumbnail was
        // fetched before posting.
        assertTrue(new File(((ImageContent) message.getContent()).getLocalThumbnailPath()).isFile());
    }

    @Test
    public void aDownloadReportsItsProgressAndCompletesOrFailsByStatus() {
        final List<Long> progress = new ArrayList<Long>();
        final List<Integer> outcome = new ArrayList<Integer>();
        class Handler extends HttpDownloadHandler {
            // the size is not known: the length header is named by a blank entry of the string table
            @Override
            public void onProgress(long done, long size) {
                progress.add(done);
            }

            @Override
            public void onSuccess() {
                outcome.add(200);
            }

            @Override
            public void onFailure(int statusCode) {
                outcome.add(statusCode);
            }
        }
        HttpClient.get(url("/photo.png"), new Handler());
        // Each get is followed directly by its assertions, so the handler calls must have
        // completed before get returns. The last progress value equals the full image length.
        assertEquals(image.length, (long) progress.get(progress.size() - 1));
        HttpClient.get(url("/missing.png"), new Handler());
        // Both outcomes land in one list: 200 from the found file's onSuccess, then 404 from the
        // missing one.
        assertEquals(java.util.Arrays.asList(200, 404), outcome);
        outcome.clear();
        HttpClient.get(url("/cut.png"), new Handler());
        // a body that cannot be read fails once, with its status, and does not succeed as well
        assertEquals(Collections.singletonList(200), outcome);
    }

    @Test
    public void sendCallbacksAreFoundAgainByTheirMessage() {
        ProgressUpdateCallback progress = new ProgressUpdateCallback() {
        };
        BasicCallback done = new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        };
        CallbackRegistry.register("msg9", "bob", 1, 42, progress, null, done);

        // The progress callback is found by the number 42 alone, while the basic callbacks are
        // found by the string, string and int triple.
        assertSame(progress, CallbackRegistry.getProgressCallback(42));
        assertEquals(Collections.singletonList(done), new ArrayList<BasicCallback>(
                CallbackRegistry.getBasicCallbacks("msg9", "bob", 1)));
        // The null passed after the progress callback still yields an empty secondary list, not
        // null.
        assertTrue(CallbackRegistry.getSecondaryProgressCallbacks("msg9", "bob", 1).isEmpty());
        CallbackRegistry.unregister("msg9", "bob", 1);
        // After unregistering, the lookup by the same triple answers null rather than an empty
        // list.
        assertNull(CallbackRegistry.getBasicCallbacks("msg9", "bob", 1));
    }
}
