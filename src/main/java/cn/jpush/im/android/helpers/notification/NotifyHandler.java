/*
 * Turns server sync notifications into local state changes, events and conversation messages.
 * processSyncEvents walks a batch of NotifyMessage records and skips any already in
 * SyncRecordStore. Each remaining record is routed by event type to logout handling, list
 * refreshes, message retraction or the group membership handlers, and is then recorded. Each group
 * handler first updates GroupMemberStore, then finds or creates the group conversation and stores
 * a GroupEvent as a received message. The synchronized methods and the synchronized block in
 * addGroupMembers all lock this instance, so group updates from one handler run one at a time.
 */
package cn.jpush.im.android.helpers.notification;

import android.content.ContentValues;

import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.CommonManager;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupEvent;
import cn.jpush.im.android.conversation.InternalGroupInfo;
import cn.jpush.im.android.conversation.GroupMember;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.protocol.sync.event.NotifyMessage;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.LoginSessionHelper;
import cn.jpush.im.android.helpers.LogoutHelper;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.GroupMemberStore;
import cn.jpush.im.android.userdb.GroupPermissionChecker;
import cn.jpush.im.android.userdb.SyncRecordStore;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.api.BasicCallback;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sync helper for notification events; the BaseSyncHelper hooks it overrides are onSyncBatch and
 * processSyncEvents.
 */
public final class NotifyHandler extends BaseSyncHelper {
    /**
     * Filled exactly once by the static initializer and then only read by index, as log texts,
     * storage keys and the event-post argument.
     */
    private static final String[] stringTable;

    // decodes the string table
    static {
        // The outer loop runs once per table slot, transforming the current working string
        // character by character before storing it.
        String tmp;
        int index = 0;
        char[] c;
        String[] ss = new String[29];
        tmp = "";
        int k = -1;
        decode:
        do {
            c = tmp.toCharArray();
            int len = c.length, i = 0;
            boolean f = (len == 1);
            do {
                if (f) {
                    int t = i;
                    do {
                        int p = t % 5;
                        int yp = (p == 3) ?
                                73 : (p == 2) ?
                                76 : p == 1 ?
                                40 : (p != 0 ? 90 : 122);
                        c[i] = (char) (c[i] ^ yp);
                        ++t;
                        if (len != 0) {
                            break;
                        }
                        i = len;
                    } while (true);
                    i = t;
                    f = false;
                    continue;
                }
                if (len <= i) break;
                else {
                    f = true;
                }
            } while (true);
            tmp = new String(c).intern();
            // Each pass stores the transformed string at the current index and moves on: the
            // default branch fills slot 0, cases 0 to 26 fill slots 1 to 27, and case 27 fills
            // slot 28, publishes all 29 slots and leaves the loop.
            switch (k) {
                default:
                    ss[index] = tmp;
                    tmp = "";
                    k = 0;
                    index = 1;
                    break;
                case 0:
                    ss[index] = tmp;
                    tmp = "";
                    k = 1;
                    index = 2;
                    break;
                case 1:
                    ss[index] = tmp;
                    tmp = "";
                    k = 2;
                    index = 3;
                    break;
                case 2:
                    ss[index] = tmp;
                    tmp = "";
                    k = 3;
                    index = 4;
                    break;
                case 3:
                    ss[index] = tmp;
                    tmp = "";
                    k = 4;
                    index = 5;
                    break;
                case 4:
                    ss[index] = tmp;
                    tmp = "";
                    k = 5;
                    index = 6;
                    break;
                case 5:
                    ss[index] = tmp;
                    tmp = "";
                    k = 6;
                    index = 7;
                    break;
                case 6:
                    ss[index] = tmp;
                    tmp = "";
                    k = 7;
                    index = 8;
                    break;
                case 7:
                    ss[index] = tmp;
                    tmp = "";
                    k = 8;
                    index = 9;
                    break;
                case 8:
                    ss[index] = tmp;
                    tmp = "";
                    k = 9;
                    index = 10;
                    break;
                case 9:
                    ss[index] = tmp;
                    tmp = "";
                    k = 10;
                    index = 11;
                    break;
                case 10:
                    ss[index] = tmp;
                    tmp = "";
                    k = 11;
                    index = 12;
                    break;
                case 11:
                    ss[index] = tmp;
                    tmp = "";
                    k = 12;
                    index = 13;
                    break;
                case 12:
                    ss[index] = tmp;
                    tmp = "";
                    k = 13;
                    index = 14;
                    break;
                case 13:
                    ss[index] = tmp;
                    k = 14;
                    index = 15;
                    tmp = "";
                    break;
                case 14:
                    ss[index] = tmp;
                    k = 15;
                    index = 16;
                    tmp = "";
                    break;
                case 15:
                    ss[index] = tmp;
                    k = 16;
                    index = 17;
                    tmp = "";
                    break;
                case 16:
                    ss[index] = tmp;
                    k = 17;
                    index = 18;
                    tmp = "";
                    break;
                case 17:
                    ss[index] = tmp;
                    k = 18;
                    index = 19;
                    tmp = "";
                    break;
                case 18:
                    ss[index] = tmp;
                    k = 19;
                    index = 20;
                    tmp = "";
                    break;
                case 19:
                    ss[index] = tmp;
                    k = 20;
                    index = 21;
                    tmp = "";
                    break;
                case 20:
                    ss[index] = tmp;
                    k = 21;
                    index = 22;
                    tmp = "";
                    break;
                case 21:
                    ss[index] = tmp;
                    k = 22;
                    index = 23;
                    tmp = "";
                    break;
                case 22:
                    ss[index] = tmp;
                    k = 23;
                    index = 24;
                    tmp = "";
                    break;
                case 23:
                    ss[index] = tmp;
                    k = 24;
                    index = 25;
                    tmp = "";
                    break;
                case 24:
                    ss[index] = tmp;
                    k = 25;
                    index = 26;
                    tmp = "";
                    break;
                case 25:
                    ss[index] = tmp;
                    k = 26;
                    index = 27;
                    tmp = "";
                    break;
                case 26:
                    ss[index] = tmp;
                    k = 27;
                    index = 28;
                    tmp = "";
                    break;
                case 27:
                    ss[index] = tmp;
                    stringTable = ss;
                    break decode;
            }
        } while (true);
    }

    /**
     * type selects the change: 1 mutes the listed members, 2 unmutes them, and any other value
     * changes no store and yields a null event type.
     */
    synchronized void setMemberSilence(long operatorId, long groupId, long serverMsgId, List<Long> userIds, List<String> userNames, long eventTimeStamp, int type) {
        // A boxed Boolean so that "no change" (null) can be told apart from true and false.
        Boolean isSetProhibit = null;
        if (type == 1) {
            isSetProhibit = true;
        } else if (type == 2) {
            isSetProhibit = false;
        }
        if (isSetProhibit != null) {
            GroupMemberStore.getInstance().updateMembersSilence(groupId, userIds, isSetProhibit);
        }
        // isMe lets the operation reach the conversation even when the group status read below is
        // non-zero.
        boolean isMe = userIds.contains(Long.valueOf(UserSession.getMyUid()));
        ConversationImpl conversationImpl = ConversationManager.getInstance().getGroupConversation(groupId);
        // Status is read under the stringTable[1] key; 0 or an event affecting the current user is
        // what allows a conversation to be created and the event stored.
        int status = GroupPermissionChecker.getIntValue(groupId, stringTable[1]);
        // A missing conversation is created only when the event may be shown, so filtered events
        // never leave an empty conversation behind.
        if ((conversationImpl == null) && ((status == 0) || isMe)) {
            conversationImpl = ConversationManager.getInstance().createGroupConversation(groupId);
        }

        // Both conditions must hold to go on: for example, status 1 with isMe false logs and
        // returns, having already updated the member store.
        if (conversationImpl == null || !((status == 0) || isMe)) {
            Logger.debug(stringTable[4], stringTable[14]);
            return;
        }
        // GroupEvent.create may return null, which the next check handles by storing nothing.
        GroupEvent groupEvent = GroupEvent.create(groupId, operatorId, (type == 1) ? EventNotificationContent.EventNotificationType.group_member_keep_silence : (type == 2) ? EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel : null, userIds, userNames, null);
        if (groupEvent != null) {
            // The event becomes a message in the conversation, stamped with the server message id
            // and the event time.
            Message message = conversationImpl.receiveMessage(groupEvent, "", stringTable[2], "", eventTimeStamp, serverMsgId, "");
            CommonManager.getInstance();
            // Posts the stored message so listeners see the group event like any received message.
            CommonManager.postMessageEvent(0, stringTable[0], message);
        }
    }

    /**
     * newGroupOwnerId is a text value parsed to a number; members are removed before the owner is
     * updated.
     */
    synchronized void handleMemberExit(long operatorId, long groupId, long serverMsgId, List<Long> userIds, List<String> userNames, long eventTimeStamp, String newGroupOwnerId) {
        GroupMemberStore.getInstance().removeMembers(groupId, userIds);
        // A parsed value of 0 means no owner change, so the owner update below is skipped.
        long newOwnerId = JsonUtil.parseLong(newGroupOwnerId);
        if (newOwnerId != 0) {
            GroupMemberStore.getInstance().updateGroupOwner(groupId, newOwnerId);
        }
        boolean isMe = userIds.contains(Long.valueOf(UserSession.getMyUid()));
        // Status is read before the group row is reset when the current user left, so the check
        // below uses the value from before this event.
        int status = GroupPermissionChecker.getIntValue(groupId, stringTable[1]);
        // When the current user is among those leaving, the values under stringTable[1] and
        // stringTable[12] are set to 0 in the group row.
        if (isMe) {
            ContentValues cv = new ContentValues();
            cv.put(stringTable[1], Integer.valueOf(0));
            cv.put(stringTable[12], Integer.valueOf(0));
            GroupMemberStore.getInstance().updateGroup(groupId, cv);
        }
        ConversationImpl conversationImpl = ConversationManager.getInstance().getGroupConversation(groupId);
        // Unlike the other group handlers, a conversation is created here only when the leaver is
        // someone else; if the current user left and no conversation exists, the return below
        // stops processing.
        if ((conversationImpl == null) && (status == 0) && !isMe) {
            conversationImpl = ConversationManager.getInstance().createGroupConversation(groupId);
        }

        // An existing conversation still receives the exit event when isMe is true, whatever the
        // status.
        if (conversationImpl == null || !((status == 0) || isMe)) {
            Logger.debug(stringTable[4], stringTable[13]);
            return;
        }

        GroupEvent groupEvent = GroupEvent.create(groupId, operatorId, EventNotificationContent.EventNotificationType.group_member_exit, userIds, userNames, null);
        if (groupEvent != null) {
            Message message = conversationImpl.receiveMessage(groupEvent, "", stringTable[2], "", eventTimeStamp, serverMsgId, "");
            CommonManager.getInstance();
            CommonManager.postMessageEvent(0, stringTable[0], message);
        }
    }

    /**
     * Static and unsynchronized, because it is also called from the GetGroupInfoTask callback
     * after the caller's lock has been released.
     */
    private static void notifyMembersAdded(long operatorId, long targetId, long serverMsgId, long eventTimeStamp, List<Long> userIds, List<String> userNames, Set<Long> existUserIds, String name) {
        GroupEvent groupEvent = GroupEvent.create(targetId, operatorId, EventNotificationContent.EventNotificationType.group_member_added, userIds, userNames, existUserIds);
        ConversationImpl conversationImpl = ConversationManager.getInstance().getGroupConversation(targetId);
        int status = GroupPermissionChecker.getIntValue(targetId, stringTable[1]);
        // Creation needs status exactly 0 and a non-null event; unlike the other handlers, the
        // current user being affected does not bypass the status check.
        if ((conversationImpl == null) && (status == 0) && (groupEvent != null)) {
            conversationImpl = ConversationManager.getInstance().createGroupConversation(targetId);
        }

        // Returns silently, without logging, when any condition fails.
        if (conversationImpl == null || (status != 0) || groupEvent == null) {
            return;
        }
        // The name is attached to the event before it is stored; callers pass the notification's
        // operator name here.
        groupEvent.setGroupOwnerName(name);
        Message message = conversationImpl.receiveMessage(groupEvent, "", stringTable[2], "", eventTimeStamp, serverMsgId, "");
        CommonManager.getInstance();
        CommonManager.postMessageEvent(0, stringTable[0], message);
    }

    /**
     * type 1 promotes the listed users to group keeper and type 2 sets them back to ordinary
     * members; other values leave the store as it is.
     */
    synchronized void updateGroupKeeper(long operatorId, long groupId, long serverMsgId, List<Long> userIds, List<String> userNames, long timeStamp, int type) {
        if (type == 1) {
            GroupMemberStore.getInstance().updateMembersType(groupId, userIds, GroupMemberInfo.Type.group_keeper.getValue());
        } else if (type == 2) {
            GroupMemberStore.getInstance().updateMembersType(groupId, userIds, GroupMemberInfo.Type.group_member.getValue());
        }

        boolean isMe = userIds.contains(Long.valueOf(UserSession.getMyUid()));
        ConversationImpl group = ConversationManager.getInstance().getGroupConversation(groupId);
        int status = GroupPermissionChecker.getIntValue(groupId, stringTable[1]);
        // Same rule as the other group handlers: create the conversation only if status is 0 or
        // the current user is affected.
        if ((group == null) && ((status == 0) || isMe)) {
            group = ConversationManager.getInstance().createGroupConversation(groupId);
        }

        // Returns after the store update when the event may not be shown, so roles stay current
        // even without a visible message.
        if (group == null || !((status == 0) || isMe)) {
            Logger.debug(stringTable[4], stringTable[3]);
            return;
        }
        GroupEvent groupEvent = GroupEvent.create(groupId, operatorId, (type == 1) ? EventNotificationContent.EventNotificationType.group_keeper_added : (type == 2) ? EventNotificationContent.EventNotificationType.group_keeper_removed : null, userIds, userNames, null);
        if (groupEvent != null) {
            Message message = group.receiveMessage(groupEvent, "", stringTable[2], "", timeStamp, serverMsgId, "");
            CommonManager.getInstance();
            CommonManager.postMessageEvent(0, stringTable[0], message);
        }
    }

    /**
     * Same order as handleMemberExit: remove members, apply a non-zero parsed owner id, then reset
     * the group row if the current user was removed.
     */
    synchronized void notifyMembersRemoved(long operatorId, long targetId, long serverMsgId, List<Long> userIds, List<String> userNames, long eventTimeStamp, String newGroupOwnerId) {
        GroupMemberStore.getInstance().removeMembers(targetId, userIds);
        long newOwnerId = JsonUtil.parseLong(newGroupOwnerId);
        if (newOwnerId != 0) {
            GroupMemberStore.getInstance().updateGroupOwner(targetId, newOwnerId);
        }
        boolean isMe = userIds.contains(Long.valueOf(UserSession.getMyUid()));
        int status = GroupPermissionChecker.getIntValue(targetId, stringTable[1]);
        // Only the removed current user triggers the reset of the stringTable[1] and
        // stringTable[12] values for this group.
        if (isMe) {
            ContentValues cv = new ContentValues();
            cv.put(stringTable[1], Integer.valueOf(0));
            cv.put(stringTable[12], Integer.valueOf(0));
            GroupMemberStore.getInstance().updateGroup(targetId, cv);
        }
        ConversationImpl conversationImpl = ConversationManager.getInstance().getGroupConversation(targetId);
        // Unlike handleMemberExit, a conversation is created here when the current user was
        // removed, so the removal notice is always shown to them.
        if ((conversationImpl == null) && ((status == 0) || isMe)) {
            conversationImpl = ConversationManager.getInstance().createGroupConversation(targetId);
        }

        if (conversationImpl == null || !((status == 0) || isMe)) {
            Logger.debug(stringTable[4], stringTable[11]);
            return;
        }
        GroupEvent groupEvent = GroupEvent.create(targetId, operatorId, EventNotificationContent.EventNotificationType.group_member_removed, userIds, userNames, null);
        if (groupEvent != null) {
            Message message = conversationImpl.receiveMessage(groupEvent, "", stringTable[2], "", eventTimeStamp, serverMsgId, "");
            CommonManager.getInstance();
            CommonManager.postMessageEvent(0, stringTable[0], message);
        }
    }

    /**
     * Replaces a retracted message with a prompt and records the retraction; target is used only
     * to find a one-to-one conversation.
     */
    static void retractMessage(NotifyMessage notifyMessage, UserEntry operator, UserEntry target) {
        ConversationImpl targetConversation;
        long targetId = notifyMessage.getTargetGid();
        long serverMsgId = notifyMessage.getServerMsgId();
        // A target group id of 0 marks a one-to-one chat, found by the target user's name and app
        // key; otherwise the group conversation is used.
        targetConversation = targetId == 0
                ? ConversationManager.getInstance().getSingleConversation(target.getUserName(), target.getAppKey())
                : ConversationManager.getInstance().getGroupConversation(targetId);
        // Without a conversation nothing is replaced and no retract record is written.
        if (targetConversation == null) {
            Logger.warn(stringTable[4], stringTable[6]);
            return;
        }
        // Looks the message up by its server id; it may not be stored locally yet.
        InternalMessage message = (InternalMessage) targetConversation.getMessage(serverMsgId);
        if (message != null) {
            // Someone else's retraction shows the operator's display name followed by
            // stringTable[5]; a retraction by the current user shows stringTable[8] alone.
            String text = (UserSession.getMyUid() != notifyMessage.getFromUid()) ?
                    operator.getDisplayName(true) + stringTable[5] :
                    stringTable[8];
            PromptContent promptContent = new PromptContent(text, PromptContent.PromptType.message_retract);
            Logger.info(stringTable[4], new StringBuilder(stringTable[9]).append(promptContent.getPromptText()).toString());
            targetConversation.replaceMessageContent(message, promptContent);
            EventBus.getDefault().post(new MessageRetractEvent(targetConversation, message));
            // Only when the retracted message is the newest in the conversation are the
            // notification and the conversation's latest message refreshed, so the list preview
            // shows the prompt.
            if (serverMsgId == targetConversation.getLatestMessage().getServerMessageId()) {
                CommonManager.getInstance().notifyIfNeeded(message);
                ConversationManager.getInstance().updateLatestMessage(targetConversation.getType(), targetConversation.getTargetId(), targetConversation.getTargetAppKey(), message);
            }
        } else {
            Logger.info(stringTable[4], stringTable[7]);
        }
        // The record is written whether or not the message was found, which lets a retraction be
        // matched to a message that is stored later.
        targetConversation.addRetractRecord(serverMsgId, notifyMessage.getEventTime());
    }

    /**
     * Adds members and emits a group_member_added event; the synchronized block shares this
     * instance's lock with the other group handlers.
     */
    final void addGroupMembers(long operatorId, long groupId, long serverMsgId, List<Long> userIds, List<String> userNames, long eventTimeStamp, String groupOwnerName) {
        synchronized (this) {
            long mine = UserSession.getMyUid();
            // When the current user (a non-zero uid) is among those added, the full member list is
            // fetched from the server, because the local copy may be missing or stale.
            if ((0 != mine) && (userIds.contains(Long.valueOf(mine)))) {
                Logger.info(stringTable[4], stringTable[10]);
                // The fetch runs asynchronously; its callback runs after the lock is released,
                // which is why notifyMembersAdded is static and takes no lock.
                new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false) {
                    @Override
                    public final void gotResult(int status, String desc, GroupInfo info) {

                        Set<Long> currentExistIds = null;
                        // On success the server's member ids become the existing set, and nothing
                        // is written to GroupMemberStore in this branch.
                        if (status == 0) {
                            currentExistIds = ((InternalGroupInfo) info).getMemberUids();
                        } else {
                            // On failure the code falls back to the stored group, as in the branch
                            // for other users below.
                            InternalGroupInfo groupFromDb = GroupMemberStore.getInstance().getGroupInfo(groupId);
                            if (groupFromDb != null) {
                                currentExistIds = groupFromDb.getMemberUids();
                                // Existing ids are the stored members plus the new ones, so the
                                // event sees the group as it is after the addition.
                                currentExistIds.addAll(userIds);
                                Map<Long, GroupMember> cachedMembers = new LinkedHashMap<Long, GroupMember>();
                                for (Long memId : userIds) {
                                    // Join time is the event timestamp divided by 1000, so
                                    // 1500000123456 becomes 1500000123.
                                    cachedMembers.put(memId, new GroupMember(memId, eventTimeStamp / 1000));
                                }
                                GroupMemberStore.getInstance().addMembers(groupId, cachedMembers);
                            } else {
                                // With no stored group the new ids alone form the existing set.
                                currentExistIds = new HashSet<Long>(userIds);
                            }
                        }

                        // Called from the callback whether or not the fetch succeeded, so the
                        // event is always attempted.
                        NotifyHandler.notifyMembersAdded(operatorId, groupId, serverMsgId, eventTimeStamp, userIds, userNames, currentExistIds, groupOwnerName);
                    }
                }, true, false).execute();
                // The return avoids the synchronous branch; notifyMembersAdded runs later from the
                // callback.
                return;
            } else {
                // When the current user is not among those added, the stored group is updated
                // right away, with the same merge and join-time rules as the fallback above.
                InternalGroupInfo groupFromDb = GroupMemberStore.getInstance().getGroupInfo(groupId);
                Set<Long> currentExistIds = null;
                if (groupFromDb != null) {
                    currentExistIds = groupFromDb.getMemberUids();
                    currentExistIds.addAll(userIds);
                    Map<Long, GroupMember> cachedMembers = new LinkedHashMap<Long, GroupMember>();
                    for (Long memId : userIds) {
                        cachedMembers.put(memId, new GroupMember(memId, eventTimeStamp / 1000));
                    }
                    GroupMemberStore.getInstance().addMembers(groupId, cachedMembers);
                } else {
                    currentExistIds = new HashSet<Long>(userIds);
                }

                NotifyHandler.notifyMembersAdded(operatorId, groupId, serverMsgId, eventTimeStamp, userIds, userNames, currentExistIds, groupOwnerName);
            }
        }
    }

    /**
     * Intentionally empty: this helper does all its work in processSyncEvents.
     */
    @Override
    protected final void onSyncBatch(String lastUnionId, List<NotifyMessage> events, int count) {
    }

    /**
     * Handles each message in list order, records it as processed, and reports success to the
     * callback once at the end.
     */
    @Override
    protected final void processSyncEvents(List<NotifyMessage> notifyMessages, BasicCallback callback) {
        for (NotifyMessage message : notifyMessages) {
            // A failed check skips the message without writing a record, so it can be handled
            // again in a later sync.
            if (!ConfigCheck.check(NotifyHandler.stringTable[26])) {
                Logger.warn(NotifyHandler.stringTable[4], NotifyHandler.stringTable[19]);
                continue;
            }
            // Group events are recorded under their group id; every other type uses 0, so each
            // event id is de-duplicated within its own scope.
            long targetId = 0;
            int type = message.getEventType();

            // group events are recorded per group
            if ((type == 8) || (type == 10) || (type == 11) || (type == 9) || (type == 12) || (type == 65) || (type == 80) || (type == 82) || (type == 85)) {
                targetId = message.getGroupId();
            }

            Logger.verbose(NotifyHandler.stringTable[4], NotifyHandler.stringTable[16] + message.getEventId());

            // A matching record means the event was already handled, and it is skipped.
            if (SyncRecordStore.getInstance().hasRecord(targetId, message.getEventId())) {
                Logger.debug(NotifyHandler.stringTable[4], NotifyHandler.stringTable[18] + message.getEventId());
                continue;
            }

            // Asynchronous branches only start their work here; the record below is saved before
            // their callbacks finish.
            switch (type) {
                case 1:
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    // A non-zero sender marks a forced logout: logout and login-state events are
                    // posted, then JMessageClient.logout is called.
                    if (0 != message.getFromUid()) {
                        Logger.debug(NotifyHandler.stringTable[4], NotifyHandler.stringTable[20]);
                        EventBus.getDefault().post(new UserLogoutEvent(myInfo));
                        EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_logout));
                        JMessageClient.logout();
                        break;
                    } else {
                        // A sender of 0 marks an account change: extra 1 reports the account
                        // disabled, any other value reports it deleted.
                        Logger.debug(NotifyHandler.stringTable[4], NotifyHandler.stringTable[27]);
                        if (message.getExtra() == 1) {
                            EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_disabled));
                        } else {
                            EventBus.getDefault().post(new UserDeletedEvent(myInfo));
                            EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_deleted));
                        }

                        // Session data is cleared directly here instead of calling
                        // JMessageClient.logout.
                        LoginSessionHelper.clear();
                        LogoutHelper.cleanUp();
                        break;
                    }
                // A password change posts the login-state event before logging out, so listeners
                // get it while the session still exists.
                case 2:
                    UserInfo myInfoChange = JMessageClient.getMyInfo();
                    Logger.verbose(NotifyHandler.stringTable[4], NotifyHandler.stringTable[22]);
                    EventBus.getDefault().post(new LoginStateChangeEvent(myInfoChange, LoginStateChangeEvent.Reason.user_password_change));
                    JMessageClient.logout();
                    break;
                // Both types only log the event details and fetch the sender's app key; both
                // callback bodies are empty.
                case 5:
                case 6:
                    long fromUserId = message.getFromUid();
                    Logger.info(NotifyHandler.stringTable[4], NotifyHandler.stringTable[25] + fromUserId + NotifyHandler.stringTable[15] + message.getGroupId() + NotifyHandler.stringTable[24] + message.getToUidList() + NotifyHandler.stringTable[17] + message.getExtra() + NotifyHandler.stringTable[21] + message.getDescription());
                    AppKeyUtil.fetchAppKey(message.getFromUid(), new AppKeyUtil.ContactsCallBack() {
                        @Override
                        public void execute(String appKey) {
                        }

                        @Override
                        public void onError() {
                        }
                    });

                    break;
                // Refreshes the friend list; the result callback does nothing.
                case 7:
                    new GetFriendListTask(new GetUserInfoListCallback(false) {
                        @Override
                        public void gotResult(int status, String desc, List<UserInfo> uInfos) {
                        }
                    }, false).execute();
                    break;
                // Group types must match the list used above for targetId, or their records would
                // be stored under the wrong scope.
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 65:
                case 80:
                case 82:
                case 85:
                    // The group handlers run inside execute, so they run only after the app keys
                    // of the listed users are fetched; onError drops the event while its record is
                    // still saved.
                    AppKeyUtil.fetchAppKeys(message.getToUidList(), new AppKeyUtil.ContactsCallBack() {
                        @Override
                        public void execute(String appKey) {
                            long operatorId = message.getFromUid();
                            long groupId = message.getGroupId();
                            long serverMsgId = message.getServerMsgId();
                            long eventTimeStamp = message.getEventTime();
                            List<Long> userIds = message.getToUidList();
                            List<String> userNames = message.getToUserNames();
                            String operatorName = message.getOperatorName();
                            // extra selects the group change; values not listed are ignored.
                            switch (message.getExtra()) {
                                case 1:
                                    // The notification's operator name is passed as the owner name
                                    // shown with the added-members event.
                                    NotifyHandler.this.addGroupMembers(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, operatorName);
                                    break;
                                // The same operator name text fills the new-owner parameter, where
                                // it is parsed as a number.
                                case 2:
                                    NotifyHandler.this.notifyMembersRemoved(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, operatorName);
                                    break;
                                // Keeper changes: 4 promotes and 5 demotes, mapped to types 1 and
                                // 2 of updateGroupKeeper.
                                case 4:
                                    NotifyHandler.this.updateGroupKeeper(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, 1);
                                    break;
                                case 5:
                                    NotifyHandler.this.updateGroupKeeper(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, 2);
                                    break;
                                // Silence changes: 6 mutes and 7 unmutes, mapped to types 1 and 2
                                // of setMemberSilence.
                                case 6:
                                    NotifyHandler.this.setMemberSilence(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, 1);
                                    break;
                                case 7:
                                    NotifyHandler.this.setMemberSilence(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, 2);
                                    break;
                                // Member exit also passes the operator name text as the new-owner
                                // value.
                                case 8:
                                    NotifyHandler.this.handleMemberExit(operatorId, groupId, serverMsgId, userIds, userNames, eventTimeStamp, operatorName);
                                    break;
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    break;
                // Types 37 to 39 refresh the no-disturb, blacklist and blocked-group lists with
                // null callbacks.
                case 37:
                    JMessageClient.getNoDisturblist(null);
                    break;
                case 38:
                    JMessageClient.getBlacklist(null);
                    break;
                case 39:
                    JMessageClient.getBlockedGroupsList(null);
                    break;
                // Refreshes the current user's own info; the callback ignores the result.
                case 40:
                    String myUserName = UserSession.getMyUserName();
                    JMessageClient.getUserInfo(myUserName, new GetUserInfoCallback() {
                        @Override
                        public void gotResult(int status, String desc, UserInfo userInfo) {
                        }
                    });
                    break;
                // For a retraction the peer is the operator, unless the current user retracted, in
                // which case it is the first listed recipient.
                case 55:
                    long retractOperator = message.getFromUid();
                    long targetUserId = retractOperator;
                    // If the current user retracted but the list is empty or null, the target
                    // stays the current user.
                    if ((retractOperator == UserSession.getMyUid())) {
                        List<Long> toUids = message.getToUidList();
                        if ((toUids != null) && (!toUids.isEmpty())) {
                            targetUserId = toUids.get(0).longValue();
                        }
                    }

                    UserEntry operator = UserInfoCache.getInstance().getUserInfo(retractOperator);
                    UserEntry targetUser = UserInfoCache.getInstance().getUserInfo(targetUserId);
                    // A target missing from the cache is fetched first; the operator is still
                    // taken from the cache and may be null.
                    if (targetUser == null) {
                        Logger.debug(NotifyHandler.stringTable[4], NotifyHandler.stringTable[23]);
                        // The fetched UserInfo is cast to UserEntry, and the retraction is applied
                        // only on status 0; a failed fetch drops it.
                        new GetUserInfoTask(targetUserId, new GetUserInfoCallback(false) {
                            @Override
                            public void gotResult(int status, String desc, UserInfo userInfo) {
                                if (status == 0) {
                                    retractMessage(message, operator, (UserEntry) userInfo);
                                }
                            }
                        }, false, false, true).execute();
                        break;
                    } else {
                        // With a cached target the retraction is applied at once, on this thread.
                        retractMessage(message, operator, targetUser);
                        break;
                    }
                // Unknown types are only logged, but still get a record below, so they are not
                // reported again.
                default:
                    Logger.warn(NotifyHandler.stringTable[4], new StringBuilder(NotifyHandler.stringTable[28]).append(message.getEventType()).toString());
            }
            // Saved for every handled message, including those whose asynchronous work is still
            // pending or later fails.
            SyncRecordStore.getInstance().saveRecord(targetId, message.getEventId(), message.getEventTime());
        }
        // Reports status 0 once after the whole batch, even if messages were skipped or failed.
        ConfigCheck.notifyCallback(callback, 0, NotifyHandler.stringTable[0]);
    }
}
