/*
 * Drives the IM client's event handling end to end. Each test logs in, seeds users and groups as
 * JSON records through JCoreInterface, and delivers notification packets built from JSON by
 * packet(). It then checks the events posted to the shared events list and the state left in
 * GroupMemberStore, ConversationManager and UserSession. Three NotifyMessage types from different
 * protocol packages are used, delivered singly or as an array batch. Several tests deliver the
 * same batch twice with events cleared in between, so an empty list afterwards shows the repeat
 * was dropped.
 */
package cn.jpush.im.android.helpers.notification;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.protocol.sync.event.NotifyMessage;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.GroupMemberStore;
import cn.jpush.im.api.BasicCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventNotificationTest extends ImTest {
    /**
     * Uid of the logged-in user; each test sets it from login() before group() reads it as the
     * owner and only member.
     */
    private long me;

    /**
     * Creates a user with password pw and parses the "uid" entry of what newUser returned. It then
     * stores a user record whose userName is "u" plus the uid, so uid 42 gives "u42"; later checks
     * build usernames the same way with "u" + bob.
     */
    private long user(String nickname) {
        long uid = Long.parseLong(JCoreInterface.get("uid", newUser("pw")));
        JCoreInterface.put("user", uid, "{\"uid\":" + uid + ",\"userName\":\"u" + uid + "\",\"nickname\":\"" + nickname
                + "\",\"appKey\":\"" + JCoreInterface.getAppKey() + "\"}");
        return uid;
    }

    /**
     * Stores a group named class, owned by me with me as its only member, and runs
     * GetGroupInfoTask so the client holds the group before any event about it arrives. It reads
     * me, so it must run after login() has set it.
     */
    private void group(long gid) {
        JCoreInterface.put("group", gid, "{\"gid\":" + gid + ",\"groupName\":\"class\",\"ownerUid\":" + me
                + ",\"members\":[" + me + "]}");
        new GetGroupInfoTask(gid, null).execute();
    }

    /**
     * Parses each JSON string into a sync NotifyMessage and delivers them together as one batch,
     * in argument order.
     */
    private void sync(String... events) {
        NotifyMessage[] batch = new NotifyMessage[events.length];
        for (int i = 0; i < events.length; i++) {
            batch[i] = packet(events[i], NotifyMessage.class);
        }
        JCoreInterface.deliver(batch);
    }

    /**
     * The content type is asserted before the cast, so a wrong type fails as an assertion rather
     * than a ClassCastException; the method then returns the notification type.
     */
    private EventNotificationType groupEvent(MessageEvent event) {
        assertEquals(ContentType.eventNotification, event.getMessage().getContentType());
        return ((EventNotificationContent) event.getMessage().getContent()).getEventNotificationType();
    }

    @Test
    public void syncedMemberChangesReachTheGroupAndItsConversationOnce() {
        me = login();
        long bob = user("Bob");
        group(900);
        // With eventType 8 and extra 1 the test expects the toUidList members to be added. The
        // string is kept because the identical packet is delivered a second time below.
        String added = "{\"eventId\":1,\"eventType\":8,\"groupId\":900,\"fromUid\":" + me + ",\"toUidList\":[" + bob
                + "],\"extra\":1,\"serverMsgId\":11,\"eventTime\":1000}";
        sync(added);

        assertEquals(EventNotificationType.group_member_added, groupEvent(event(MessageEvent.class)));
        assertTrue(GroupMemberStore.getInstance().getGroupInfo(900).getMemberUids().contains(bob));
        // The group conversation is expected to take its title from the stored group name, class.
        assertEquals("class", ConversationManager.getInstance().getGroupConversation(900).getTitle());

        // Events are cleared before the identical packet (same eventId 1 and serverMsgId 11) is
        // redelivered, so an empty list shows the duplicate was not handled twice.
        events.clear();
        sync(added);
        assertTrue(events.isEmpty());

        // A new eventId with extra 2 on the same group and user is expected to remove Bob again.
        sync("{\"eventId\":2,\"eventType\":8,\"groupId\":900,\"fromUid\":" + me + ",\"toUidList\":[" + bob
                + "],\"extra\":2,\"serverMsgId\":12,\"eventTime\":2000}");
        assertEquals(EventNotificationType.group_member_removed, groupEvent(event(MessageEvent.class)));
        assertFalse(GroupMemberStore.getInstance().getGroupInfo(900).getMemberUids().contains(bob));
    }

    @Test
    public void beingAddedToAGroupWhoseInfoCannotBeFetchedKeepsItsStoredMembers() {
        me = login();
        long bob = user("Bob");
        // Bob owns group 903 as its only member; fetching it once stores that membership locally.
        JCoreInterface.put("group", 903, "{\"gid\":903,\"groupName\":\"class\",\"ownerUid\":" + bob + ",\"members\":["
                + bob + "]}");
        new GetGroupInfoTask(903, null).execute();
        // The group record is then set to null. After that, the expected result below can come
        // only from the stored member plus the one the event adds.
        JCoreInterface.put("group", 903, null);

        sync("{\"eventId\":9,\"eventType\":8,\"groupId\":903,\"fromUid\":" + bob + ",\"toUidList\":[" + me
                + "],\"extra\":1,\"serverMsgId\":14,\"eventTime\":9000}");
        // Exact set equality: bob kept from the store, me added by the event, and nothing else.
        assertEquals(new HashSet<Long>(Arrays.asList(bob, me)),
                GroupMemberStore.getInstance().getGroupInfo(903).getMemberUids());
    }

    @Test
    public void aRetractedMessageBecomesAPromptAndAForcedLogoutEndsTheSession() {
        me = login();
        long bob = user("Bob");
        // Delivers a text message with server id 601 between me and Bob, so a single conversation
        // with "u" + bob exists before the retract event names serverMsgId 601.
        JCoreInterface.deliver(chatMessage(601, me, "{\"version\":1,\"targetType\":\"single\",\"targetID\":\"u" + bob
                + "\",\"fromID\":\"" + UserSession.getMyUserName() + "\",\"contentTypeName\":\"text\","
                + "\"msgBody\":{\"text\":\"oops\"}}"));
        // The message is stored in the background, so the test waits until both the conversation
        // and message 601 exist. The conversation is checked first so that getMessage is never
        // called on null.
        waitFor(() -> ConversationManager.getInstance().getSingleConversation("u" + bob, JCoreInterface.getAppKey()) != null
                && ConversationManager.getInstance().getSingleConversation("u" + bob, JCoreInterface.getAppKey())
                .getMessage(601) != null);

        // The test expects an event of type 55 naming serverMsgId 601 to post a
        // MessageRetractEvent whose message has become prompt content.
        sync("{\"eventId\":3,\"eventType\":55,\"fromUid\":" + me + ",\"toUidList\":[" + bob
                + "],\"serverMsgId\":601,\"eventTime\":3000}");
        MessageRetractEvent retracted = event(MessageRetractEvent.class);
        assertEquals(601L, (long) retracted.getRetractedMessage().getServerMessageId());
        assertEquals(ContentType.prompt, retracted.getRetractedMessage().getContentType());

        // An event of type 1 from Bob is expected to end the session with reason user_logout and
        // reset the current uid to 0.
        sync("{\"eventId\":4,\"eventType\":1,\"fromUid\":" + bob + ",\"eventTime\":4000}");
        assertEquals(LoginStateChangeEvent.Reason.user_logout, event(LoginStateChangeEvent.class).getReason());
        assertEquals(0, UserSession.getMyUid());
    }

    @Test
    public void onlineGroupAndContactNotificationsPostTheirEvents() {
        me = login();
        long bob = user("Bob");
        group(901);
        // This packet is the im.messages NotifyMessage and spells its fields gid and ctime, where
        // the sync packets use groupId and eventTime.
        JCoreInterface.deliver(packet("{\"eventId\":5,\"eventType\":10,\"fromUid\":" + me + ",\"gid\":901,"
                + "\"toUidList\":[" + bob + "],\"ctime\":5000}", cn.jpush.im.android.protocol.im.messages.NotifyMessage.class));
        // One packet is expected to post two events: the approved-notification event for gid 901
        // and a member-added message event.
        assertEquals(901, event(GroupApprovedNotificationEvent.class).getGid());
        assertEquals(EventNotificationType.group_member_added, groupEvent(event(MessageEvent.class)));
        assertTrue(GroupMemberStore.getInstance().getGroupInfo(901).getMemberUids().contains(bob));

        // The contact event is expected to name its sender by the u-prefixed username that user()
        // stored.
        JCoreInterface.deliver(packet("{\"eventId\":6,\"eventType\":5,\"fromUid\":" + bob + ",\"extra\":1,\"ctime\":6000}",
                cn.jpush.im.android.protocol.im.messages.NotifyMessage.class));
        assertEquals("u" + bob, event(ContactNotifyEvent.class).getFromUsername());
    }

    @Test
    public void syncedContactAndApprovalEventsAreHandledOnce() {
        me = login();
        long bob = user("Bob");
        // Two events.NotifyMessage packets, which spell the kind as type and the time as cTime;
        // the same array is delivered twice below.
        cn.jpush.im.android.protocol.messages.events.NotifyMessage[] batch = {
                packet("{\"eventId\":7,\"type\":102,\"fromUid\":" + bob + ",\"extra\":35,\"cTime\":7000}",
                        cn.jpush.im.android.protocol.messages.events.NotifyMessage.class),
                packet("{\"eventId\":8,\"type\":56,\"fromUid\":" + bob + ",\"gid\":902,\"fromGid\":902,\"toUidList\":["
                        + me + "],\"cTime\":8000}", cn.jpush.im.android.protocol.messages.events.NotifyMessage.class)};
        JCoreInterface.deliver(batch);

        // After the batch, the global no-disturb value is expected to read 1.
        assertEquals(1, UserSession.getNoDisturbGlobal());
        // The approval event is expected to carry Bob's nickname as stored by user(), not his
        // username.
        assertEquals("Bob", event(GroupApprovalEvent.class).getFromName());

        // The identical array is redelivered after clearing events and must post nothing, since
        // both eventIds were already handled.
        events.clear();
        JCoreInterface.deliver(batch);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aContactSyncChangingUsersAndGroupsAnswersOnce() {
        me = login();
        long bob = user("Bob");
        group(904);
        // Two contact packets from Bob with different eventIds and extras; the second lists 904,
        // the id of the group created above, in its toUidList.
        List<cn.jpush.im.android.protocol.messages.events.NotifyMessage> batch = Arrays.asList(
                packet("{\"eventId\":10,\"type\":102,\"fromUid\":" + bob + ",\"extra\":1,\"toUidList\":[" + bob
                        + "],\"cTime\":10000}", cn.jpush.im.android.protocol.messages.events.NotifyMessage.class),
                packet("{\"eventId\":11,\"type\":102,\"fromUid\":" + bob + ",\"extra\":33,\"toUidList\":[904],"
                        + "\"cTime\":11000}", cn.jpush.im.android.protocol.messages.events.NotifyMessage.class));
        // The helper is driven directly: onMessages takes the batch first, then processMessages
        // handles it and reports through the callback.
        ContactSyncHelper helper = new ContactSyncHelper();
        helper.onMessages(null, batch, 0);
        final List<Integer> answers = new ArrayList<Integer>();
        helper.processMessages(batch, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                answers.add(responseCode);
            }
        });
        // The callback must fire exactly once, with response code 0, even though the batch touched
        // both a user and a group.
        assertEquals(Collections.singletonList(0), answers);
    }
}
