/*
 * Feeds chat packets to the client through JCoreInterface.deliver after a login and checks where
 * they end up. A text message is stored in alice's single conversation before any event and is
 * posted only after dispatching starts. Messages with another version or no target are refused
 * with error events, while one without a target type is taken as a single chat. A chat-room
 * message is posted with room details and owner info read from the server.
 */
package cn.jpush.im.android.common;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ChatRoomDetail;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MessageReceiveTest extends ImTest {
    /**
     * A valid single-chat text from alice; the tests derive invalid messages from it by string
     * replacement.
     */
    private static final String TEXT = "{\"version\":1,\"targetType\":\"single\",\"targetID\":\"me\",\"fromID\":\"alice\","
            + "\"fromName\":\"Alice\",\"contentTypeName\":\"text\",\"msgBody\":{\"text\":\"hello\"}}";

    @Test
    public void aTextMessageIsKeptInItsConversationAndPostedOnceDispatchingStarted() {
        login();
        // a client that has not started dispatching yet, as at the start of a session
        ReflectionHelpers.setStaticField(CommonManager.class, "instance", null);
        JCoreInterface.deliver(chatMessage(501, 7, TEXT));

        // The conversation and its latest message appear asynchronously, so both are awaited;
        // alice() is null until the conversation exists.
        waitFor(() -> alice() != null && alice().getLatestMessage() != null);
        Message message = alice().getLatestMessage();
        assertEquals("hello", ((TextContent) message.getContent()).getText());
        // No MessageEvent yet even though the message is stored; the next lines find it waiting in
        // the notifyQueue.
        assertNull(event(MessageEvent.class));

        // Dispatching starts only once the queue holds the one message, so the event can only come
        // from that queue.
        waitFor(() -> ReflectionHelpers.<MessageQueue>getField(CommonManager.getInstance(), "notifyQueue").size == 1);
        CommonManager.getInstance().startDispatching();
        MessageEvent event = awaitEvent(MessageEvent.class);
        assertEquals(0, event.getResponseCode());
        // The posted message is the same instance as the stored latest message.
        assertSame(message, event.getMessage());
    }

    @Test
    public void aMessageOfAnotherVersionOrWithoutTargetIsRefusedWithItsErrorEvent() {
        login();
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Errors thrown on any thread are collected instead of ending the run, so the test can
        // assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        JCoreInterface.deliver(chatMessage(502, 7, TEXT.replace("\"version\":1", "\"version\":2")));
        assertEquals(871313, awaitEvent(MessageEvent.class).getResponseCode());

        // Clearing matters because awaitEvent returns the first MessageEvent in the list, which
        // would still be the version error.
        events.clear();
        JCoreInterface.deliver(chatMessage(503, 7, TEXT.replace("\"targetID\":\"me\",", "")));
        MessageEvent refused = awaitEvent(MessageEvent.class);
        assertEquals(871314, refused.getResponseCode());
        assertNull(refused.getMessage());

        // the refused messages crashed no thread, and a message without its target type is a single chat
        events.clear();
        JCoreInterface.deliver(chatMessage(505, 7, TEXT.replace("\"targetType\":\"single\",", "")));
        Message message = awaitEvent(MessageEvent.class).getMessage();
        // Restored before the assertions so that a failure below does not leave the handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertTrue(crashes.isEmpty());
        assertSame(alice().getMessage(505), message);
    }

    @Test
    public void aChatRoomMessageIsPostedAndTheRoomDetailsComeFromTheServer() {
        login();
        String owner = newUser("pw");
        // The owner's uid comes from the server's record of the new user, so the packet's sender
        // and the room's ownerUID match.
        long ownerUid = Long.parseLong(JCoreInterface.get("uid", owner));
        JCoreInterface.put("chatroom", 777, "{\"roomID\":777,\"name\":\"live class\",\"ownerUID\":" + ownerUid + "}");
        JCoreInterface.deliver(chatMessage(504, ownerUid, "{\"version\":1,\"targetType\":\"chatroom\",\"targetID\":\"777\","
                + "\"fromID\":\"" + owner + "\",\"contentTypeName\":\"text\",\"msgBody\":{\"text\":\"welcome\"}}"));

        ChatRoomMessageEvent event = awaitEvent(ChatRoomMessageEvent.class);
        InternalMessage message = (InternalMessage) event.getMessages().get(0);
        assertEquals("welcome", ((TextContent) message.getContent()).getText());
        ChatRoomConversation room = (ChatRoomConversation) ConversationManager.getInstance()
                .getExistingConversation(ConversationType.chatroom, "777", null);
        assertEquals("live class", room.getTitle());
        // The refresh event carries the same room instance the manager holds.
        assertSame(room, event(ConversationRefreshEvent.class).getConversation());

        final UserInfo[] roomOwner = new UserInfo[1];
        ((ChatRoomInfo) message.getTargetInfo()).getOwnerInfo(new GetUserInfoCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                roomOwner[0] = userInfo;
            }
        });
        // Owner info arrives through a callback that may run later, so it is awaited.
        waitFor(() -> roomOwner[0] != null);
        assertEquals(ownerUid, roomOwner[0].getUserID());
        // The chat-room message did not become the room's latest message.
        assertTrue(room.getLatestMessage() == null);

        // a room the server does not know answers its error
        final int[] code = {-1};
        new ChatRoomDetail(778).getOwnerInfo(new GetUserInfoCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                code[0] = responseCode;
            }
        });
        // Checked right after the call, so the error callback must have run before getOwnerInfo
        // returned.
        assertEquals(GetChatRoomInfoTask.NO_SUCH_ROOM, code[0]);
    }

    private static ConversationImpl alice() {
        return ConversationManager.getInstance().getSingleConversation("alice", JCoreInterface.getAppKey());
    }
}
