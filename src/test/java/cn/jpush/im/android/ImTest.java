/*
 * Each test starts from a freshly initialized client with notifications off and no current target.
 * A subscriber on the default event bus records events in posting order, and after the test it
 * unsubscribes and the client logs out. Helpers register uniquely named users, log one in, and
 * build pushed chat packets from JSON through Gson. They also wait for conditions by running the
 * main looper, which lets asynchronous client work finish inside a test.
 */
package cn.jpush.im.android;

import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import cn.jpush.im.android.protocol.proto.ChatMsgProto;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the messaging client's tests: the client set up as the app does it, the events it posts, and users
 * on the messaging-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImTest {
    /**
     * Counts users across every test in the run; together with the nano time it keeps each name
     * distinct.
     */
    private static int users;
    /**
     * A copy-on-write list lets events be added from other threads while a test iterates over it.
     */
    protected final List<Object> events = new CopyOnWriteArrayList<Object>();
    private final Object subscriber = new Object() {
        public void onEvent(Object event) {
            events.add(event);
        }
    };

    @Before
    public void startClient() {
        JMessageClient.init(RuntimeEnvironment.getApplication());
        ImContext.notificationDisabled = true;
        ImContext.currentTarget = null;
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void stopClient() {
        // The bus is shared, so unregistering keeps this test's subscriber from recording events
        // of later tests.
        EventBus.getDefault().unregister(subscriber);
        JMessageClient.logout();
    }

    /** A new user on the server. */
    protected static String newUser(String password) {
        String name = "user" + (++users) + "_" + System.nanoTime();
        JCoreInterface.register(name, password);
        return name;
    }

    /** A new user, logged in; answers its uid. */
    protected long login() {
        // A one-element array lets the callback write the code, and -1 means it never ran. The
        // assertion right after login expects the callback to have run before login returns.
        final int[] code = {-1};
        JMessageClient.login(newUser("pw"), "pw", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                code[0] = responseCode;
            }
        });
        assertEquals(0, code[0]);
        return UserSession.getMyUid();
    }

    protected static <T> T packet(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /** A chat message the server pushes: its content is the message JSON. */
    protected static ChatMsgProto.ChatMsg chatMessage(long msgId, long senderUid, String messageJson) {
        JsonObject packet = new JsonObject();
        packet.addProperty("msgId", msgId);
        packet.addProperty("senderUid", senderUid);
        packet.addProperty("createTime", System.currentTimeMillis());
        packet.addProperty("content", messageJson);
        return packet(packet.toString(), ChatMsgProto.ChatMsg.class);
    }

    @SuppressWarnings("unchecked")
    protected <T> T awaitEvent(final Class<T> type) {
        // event returns the first match in posting order, so tests that await a second event of a
        // type clear events first.
        waitFor(() -> event(type) != null);
        return event(type);
    }

    @SuppressWarnings("unchecked")
    protected <T> T event(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return (T) event;
            }
        }
        return null;
    }

    /** Runs the main thread until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling the main looper runs work posted to the main thread, and the short sleep
            // gives background threads time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything queued just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
